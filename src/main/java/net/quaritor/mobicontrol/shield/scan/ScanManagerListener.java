/*
 * Receives the scanning engine's callbacks and does its real work only when a scan ends. Progress
 * events are logged and per-item callbacks are ignored. scanComplete reads the engine's lists of
 * found apps and files, hands each entry to the matching antivirus handler to neutralize, stores
 * the completion time in ScanStorage, and posts an info-level custom message on the message bus
 * with both counts. Definition update failures are logged as a warning and answered with true.
 */
package net.quaritor.mobicontrol.shield.scan;

import android.content.Context;

import com.google.inject.Inject;
import com.obdator.engine.MalwareFoundAppList;
import com.obdator.engine.MalwareFoundFileList;
import com.obdator.engine.MalwareFoundItemApp;
import com.obdator.engine.MalwareFoundItemFile;
import com.obdator.engine.ScannerListener;
import com.obdator.engine.ScannerListener.ScanProgressEventType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.dsmessage.DsMessage;
import net.quaritor.mobicontrol.dsmessage.MessageLevel;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.shield.antivirus.ApplicationHandler;
import net.quaritor.mobicontrol.shield.antivirus.FileHandler;

/**
 * Scan manager listener which updated scan time and take action on malware.
 */
public class ScanManagerListener implements ScannerListener {
    private final ScanStorage scanStorage;
    private final ApplicationHandler malwareApplicationHandler;
    private final FileHandler malwareFileHandler;
    private final MessageBus messageBus;
    /**
     * Context is needed both for reading the engine's found lists and for loading the completion
     * message string.
     */
    private final Context context;
    private final Logger logger;

    /**
     * @param scanStorage            scan storage
     * @param malwareApplicationHandler  malware application handler
     * @param malwareFileHandler malware file handler
     * @param messageBus             message bus
     * @param context                context
     * @param logger     logger
     */
    @Inject
    public ScanManagerListener(final ScanStorage scanStorage, final ApplicationHandler malwareApplicationHandler,
                               final FileHandler malwareFileHandler, final MessageBus messageBus,
                               final Context context, final Logger logger) {
        this.scanStorage = scanStorage;
        this.malwareApplicationHandler = malwareApplicationHandler;
        this.malwareFileHandler = malwareFileHandler;
        this.messageBus = messageBus;
        this.context = context;
        this.logger = logger;
    }

    @Override
    public void scanStarting() {
        logger.debug("[ScanManagerListener][scanStarting] - Scan Starting");
    }

    @Override
    public void packageScanned(final String s, final boolean b, final String s2) {
        // no op. implementation method
    }

    @Override
    public void fileScanned(final String s, final boolean b, final String s2) {
        // no op. implementation method
    }

    @Override
    public void scanProgressUpdate(final ScanProgressEventType scanProgressEventType, final int i, final String s) {
        // Only the event type and the text s are logged here. Event types other than the four
        // listed fall to default and produce no log line.
        switch (scanProgressEventType) {
            case UpdatingDefs:
                logger.debug("[ScanManagerListener][scanProgressUpdate] - Updating definitions");
                break;
            case ScanningInstalledApps:
                logger.debugFormat("[ScanManagerListener][scanProgressUpdate] - Scanning %s", s);
                break;
            case ScanningFiles:
                // The text can be null during the file phase; the shorter message is logged then.
                if (s == null) {
                    logger.debug("[ScanManagerListener][scanProgressUpdate] - Scanning SD card");
                } else {
                    logger.debugFormat("[ScanManagerListener][scanProgressUpdate] - Scanning SD card %s", s);
                }
                break;
            case ScanCanceled:
                logger.debug("[ScanManagerListener][scanProgressUpdate] - Scan canceled");
                break;
            default:
                break;
        }
    }

    /**
     * Update time and neutralize found malware.
     */
    @Override
    public void scanComplete(final int threats, final int threatsLeft, final int threatsRemned) {
        logger.debug("[ScanManagerListener][scanComplete] - begin");
        // Counts are read before anything is neutralized, so the final message reports what the
        // scan found, not what is left after the handlers run.
        final int malwareFound = MalwareFoundAppList.size(context);
        logger.debugFormat("[ScanManagerListener][scanComplete] - processing malware applications %s", malwareFound);
        // The found items are copied first: neutralizing (quarantine) takes items off the engine's
        // lists while this loop runs, which would shift the indexes and skip items.
        final List<MalwareFoundItemApp> applications = new ArrayList<MalwareFoundItemApp>();
        for (int index = 0; index < malwareFound; index++) {
            applications.add(MalwareFoundAppList.get(context, index));
        }
        for (final MalwareFoundItemApp application : applications) {
            malwareApplicationHandler.neutralize(application);
        }

        // Files are handled in the same way, only after all apps. An exception from either handler
        // ends the method before the scan date and the message are written.
        final int malwareFilesFound = MalwareFoundFileList.size(context);
        logger.debugFormat("[ScanManagerListener][scanComplete] - processing malware files %s", malwareFilesFound);
        final List<MalwareFoundItemFile> files = new ArrayList<MalwareFoundItemFile>();
        for (int index = 0; index < malwareFilesFound; index++) {
            files.add(MalwareFoundFileList.get(context, index));
        }
        for (final MalwareFoundItemFile file : files) {
            malwareFileHandler.neutralize(file);
        }

        // The format gets the file count first and the app count second, so the resource's
        // placeholders must follow that order.
        final String message = context.getString(StringResourceIds.antivirus_scan_completed_Found_malware);

        // The date is stored only when both neutralizing loops have finished; ScanItem later
        // reports it in snapshots.
        scanStorage.updateLastScanDate(new Date());
        messageBus.sendMessage(DsMessage.createLeveledBusMessage(String.format(message, malwareFilesFound, malwareFound), EventType.CUSTOM_MESSAGE, MessageLevel.INFO));
        logger.debug("[ScanManagerListener][scanComplete] - end");
    }

    @Override
    public boolean defUpdateFailed(final Exception e) {
        // Every failure, whatever its exception, gets true, as the warning says the scan goes on
        // with the old definitions. The exception itself is not logged.
        logger.warning("[ScanManagerListener][defUpdateFailed] - definition updates failed. Will continue scan with old definitions.");
        return true;
    }
}

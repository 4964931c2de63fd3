/*
 * Controls platform LogManager logging for MDM. configure enables console and file logging at the
 * configured levels and, if both a copy schedule and a log path are set, registers a copy job with
 * the scheduler under TAG. removeLog disables both types and drops that job. copyLogs dumps the
 * collected log to a file.
 */
package net.quaritor.mobicontrol.logging;

import android.app.enterprise.LogManager;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.schedule.ScheduleFactory;
import net.quaritor.mobicontrol.schedule.Scheduler;

import java.io.File;
import java.io.FileNotFoundException;

public class MdmLogService {
    private static final String TAG = MdmLogService.class.getSimpleName();

    private final Scheduler scheduler;
    private final Logger logger;

    @Inject
    public MdmLogService(Scheduler scheduler, Logger logger) {
        this.scheduler = scheduler;
        this.logger = logger;
    }

    /**
     * Both log types are disabled unconditionally; the schedule is removed only if one is
     * registered under TAG.
     */
    public void removeLog() {
        logger.debug("[MdmLogService][removeLog] Disabling all logging");
        // Log type 1 is the console log, 2 is the file log
        LogManager.disableLogging(1);
        LogManager.disableLogging(2);

        if (scheduler.isScheduled(TAG)) {
            logger.debug("[MdmLogService][removeLog] Disabling log file copy schedule");
            scheduler.removeSchedule(TAG);
        }
    }

    /**
     * A type whose flag is off is only reported, not disabled, so a type turned on earlier stays
     * on until removeLog.
     */
    public void configure(MdmLogConfig config) {
        if (config.isConsoleEnabled()) {
            configureConsoleLogging(config);
        } else {
            logger.debug("[MdmLogService][configure] Console logging is not enabled");
        }

        if (config.isFileEnabled()) {
            configureFileLogging(config);
        } else {
            logger.debug("[MdmLogService][configure] File logging is not enabled");
        }
    }

    /**
     * Opens the file read-write, creating it or truncating existing content, and returns
     * LogManager's code unchanged; a path that cannot be opened throws FileNotFoundException.
     */
    public int copyLogs(String path) throws FileNotFoundException {
        return LogManager.copyLogs(ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_CREATE
                | ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_TRUNCATE));
    }

    private void configureFileLogging(MdmLogConfig config) {
        int result = LogManager.enableLogging(2);
        // Result codes are only turned into log text; a failed enable does not stop the later
        // steps.
        logger.debugFormat("[MdmLogService][configure] Enabling file logging, %s", LogErrorMessages.getMessage(result));

        result = LogManager.setLogLevel(2, config.getFileLevel());
        logger.debugFormat("[MdmLogService][configure] Setting file log level, %s", LogErrorMessages.getMessage(result));

        // With either value empty, no copy job is registered, though file logging stays enabled.
        if (!TextUtils.isEmpty(config.getCopySchedule()) && !TextUtils.isEmpty(config.getLogPath())) {
            // fromNullable covers a null from ScheduleFactory; the job is named TAG, the same id
            // that removeLog checks.
            Optional<Schedule> copySchedule = Optional.fromNullable(ScheduleFactory.create(TAG, config.getCopySchedule()));
            if (copySchedule.isPresent()) {
                scheduler.schedule(copySchedule.get(), new MdmLogScheduleListener(config, this, logger));
            } else {
                logger.debugFormat("[MdmLogService][configureFileLog] Invalid schedule: %s", config.getCopySchedule());
            }
        } else {
            logger.debug("[MdmLogService][configure] Log grabbing schedule or file path are not set");
        }
    }

    private void configureConsoleLogging(MdmLogConfig config) {
        int result = LogManager.enableLogging(1);
        logger.debugFormat("[MdmLogService][configure] Enabling console logging, %s", LogErrorMessages.getMessage(result));

        result = LogManager.setLogLevel(1, config.getConsoleLevel());
        logger.debugFormat("[MdmLogService][configure] Setting console log level, %s", LogErrorMessages.getMessage(result));
    }
}

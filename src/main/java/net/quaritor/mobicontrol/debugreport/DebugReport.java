/*
 * Builds and delivers a diagnostic archive on a background executor. submitReport queues
 * sendReport, which posts a sending status on the message bus and has each of the four report
 * items write its files into the reports folder. It then zips those files into the reports folder
 * under the report id and uploads the zip under a name built from stored settings. A failed upload
 * copies the zip to the SD card. Either way a sent or failed status follows, and the items' files
 * and the zip are deleted. The items are built once per instance, so collect, archiving and
 * clean-up all see the same file lists.
 */
package net.quaritor.mobicontrol.debugreport;

import android.content.Context;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;
import java.util.concurrent.ExecutorService;

import net.quaritor.comm.AgentConstants;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.database.SettingsName;
import net.quaritor.mobicontrol.debugreport.items.DataInfoItem;
import net.quaritor.mobicontrol.debugreport.items.FeaturesItem;
import net.quaritor.mobicontrol.debugreport.items.ReportItem;
import net.quaritor.mobicontrol.debugreport.items.SupportedFeatures;
import net.quaritor.mobicontrol.debugreport.items.SystemInfoItem;
import net.quaritor.mobicontrol.ftp.FileUploader;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.mdmconfig.AgentConfiguration;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.snapshot2.DeviceSettings;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.util.StreamUtils;
import net.quaritor.mobicontrol.util.TimeUtils;

/**
 * 
 *  This Class creates a Report of the agent's data files, settings, system information, supported features and a directory listing,
 *  and uploads this report as a zipped archive. If the upload fails, the archive is copied to the SD card.
 */
public class DebugReport {

	/**
	 * Settings keys read only by archiveName; the device id uses a shared constant key instead.
	 */
	private static final SettingsKey deviceNameKey = SettingsKey.forNameAndKey("Device", "DeviceName");
	private static final SettingsKey siteNameKey = SettingsKey.forNameAndKey("Info", "SiteName");

	@Inject
    private DeviceEnvironment environment;    
    @Inject
    private SupportedFeatures supportedFeatures;    
    @Inject
    private SettingsStorage settingsStore;    
    @Inject
    private AgentManager buildConfig;    
    @Inject
    private Logger logger;    
    @Inject
    private DeviceSettings systemInfoSource;    
    @Inject
    private AgentConfiguration deviceApi;    
    @Inject
    private Context context;    
    @Inject
    private ExecutorService executor;    
    @Inject
    private FileUploader uploader;    
    @Inject
    @SettingsName
    private String databaseName;
    @Inject
    private MessageBus statusReporter;
   
	/**
	 * Used only as the zip file's base name inside the reports folder, not in the uploaded name.
	 */
	private final String reportId;    
    /**
     * The order matters: FileListItem runs last, so its recursive listing already includes the
     * files the other three items wrote.
     */
    private final ReportItem[] reportItems;

	@Inject
    public DebugReport(String id) {
		// Members must be injected before anything else, because the fields read below
		// (environment, logger and the item sources) are otherwise still null.
		BaseApplication.getInjector().injectMembers(this);
		final String reportsFolder = environment.getReportsFolder();
        reportId = id;        
        reportItems = new ReportItem[]
            {
                new SystemInfoItem(logger, environment, reportsFolder, systemInfoSource),
                new FeaturesItem(logger,supportedFeatures, deviceApi ,reportsFolder),
                new DataInfoItem(logger, reportsFolder, context, databaseName, environment),
                new FileListItem(logger, reportsFolder)
            };
    }

	/**
	 * Collection must finish before archiving, since ZipArchive skips any listed file that does
	 * not yet exist.
	 */
	private void collectReport()
    {
        for (ReportItem item : reportItems)
        {
            item.collect();
        }
        archiveItems(environment.getReportsFolder(), getZipPath());
    }
	
    private void cleanUpReport(String zipPath)
    {
        for (ReportItem item : reportItems)
        {
            item.cleanUp();
        }
        // The File.delete result is ignored; a missing zip, for example after a failed open,
        // simply stays missing.
        new File(zipPath).delete();
    }
	
    /**
     * Any setting that is absent formats as the text null. Example: not internal mode, site "Main
     * Site", device "Tab-1", id "abc" gives "_Main_Site_Tab_1_<timestamp>_abc.zip", with the
     * leading underscore coming from the empty prefix.
     */
    private String archiveName()
    {
        final String deviceName = settingsStore.getValue(deviceNameKey).getString().orNull();
        final String timestamp = TimeUtils.formatDate(new Date());
        final String deviceId = settingsStore.getValue(AgentConstants.DEVICE_ID_SETTING).getString().orNull();
        final String siteName = settingsStore.getValue(siteNameKey).getString().orNull();
        final String archiveName = String.format("%s_%s_%s_%s_%s.zip",
        		buildConfig.isInternalMode() ? "debug" : "",
        		siteName, deviceName, timestamp, deviceId);
        // Spaces, hyphens and colons become underscores, so the timestamp's separators also turn
        // into underscores in the upload name.
        return archiveName.replace(' ', '_').replace('-', '_').replace(':', '_');
    }
	
	private void archiveItems(String rootFolder, String zipPath)
    {
        ZipArchive archive = null;
        try
        {
            // A FileNotFoundException from opening the zip skips adding items, but the finally
            // block still closes quietly, including when archive is null.
            archive = ZipArchive.open(zipPath, logger);
            archive.addItems(rootFolder, reportItems);
        }
        catch (FileNotFoundException fnfEx)
        {
            logger.error(String.format("[DebugReport] file [%s] not found", zipPath), fnfEx);
        }
        finally
        {
        	StreamUtils.closeQuietly(archive);
        }
    }

	
    /**
     * Plain concatenation relies on the reports folder string ending with a path separator, as the
     * item classes assume too.
     */
    private String getZipPath()
    {
        return environment.getReportsFolder() + reportId + ".zip";
    }
	
    /**
     * Returns at once; the report runs on the injected executor, and the returned Future is not
     * kept, so callers learn the outcome only from the bus messages.
     */
    public void submitReport() {
    	executor.submit(new Runnable() {
			@Override
			public void run() {
				sendReport();
			}
		});
	}
    
    /**
     * Does nothing when the zip was never created. A copy error is only logged, so a failed upload
     * can leave no copy anywhere.
     */
    private void copyReportToSdCard(String zipPath)
    {
        final File zipFile = new File(zipPath);
        if (zipFile.exists())
        {
            final File copy = new File(environment.getSdCardPath(), zipFile.getName());
            try
            {
                StreamUtils.copyFile(zipFile, copy);
            }
            catch (Exception e)
            {
                logger.errorFormat("[%s][copyReportToSDCard] failed to copy '%s' to '%s' - %s",
                                   getTag(), zipFile.getPath(), copy.getPath(), e.getMessage());
            }
        }

    }

	/**
	 * Synchronized so that two queued reports on the same instance do not collect into, zip or
	 * delete the same files at the same time.
	 */
	final synchronized void sendReport() {
		statusReporter.send(Message2.create("net.quaritor.mobicontrol.send.debug.report", ReportStatus.REPORT_SENDING.toString()));
		
		// Stays false if collecting or naming throws, so the finally block then reports failure
		// before the exception propagates.
		boolean success = false;
		try {
    		collectReport();
            String zipPath = getZipPath();
            String archiveName = archiveName();
            success = uploader.upload(zipPath, archiveName);
            if (!success) { copyReportToSdCard(zipPath); }
        } finally {
        	statusReporter.send(Message2.create("net.quaritor.mobicontrol.send.debug.report", 
        			success ? ReportStatus.REPORT_SENT.toString() :ReportStatus.REPORT_FAILED.toString() ));
        	cleanUpReport(getZipPath());
        }
        
	}

	private String getTag() {
		return getClass().getSimpleName();
	}
	
	

}

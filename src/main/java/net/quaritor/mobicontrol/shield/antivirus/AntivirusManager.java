/*
 * Pushes an antivirus configuration into the protection engine and reacts to the engine's
 * detections. apply registers this object as the engine listener, restarts the protection service
 * and sets the shield switches. It then rebuilds the ignore list from the configured files and
 * applications, moves the quarantine if its location changed, has both handlers refresh their
 * whitelists and starts the service. Detections from the install, execution and file system
 * shields are passed to ApplicationHandler or FileHandler to neutralize; the other callbacks only
 * log or do nothing.
 */
package net.quaritor.mobicontrol.shield.antivirus;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.obdator.engine.ActiveProtection;
import com.obdator.engine.ActiveProtectionListener;
import com.obdator.engine.ActiveProtectionService;
import com.obdator.engine.MalwareFoundAppList;
import com.obdator.engine.MalwareFoundItemApp;
import com.obdator.engine.MalwareFoundItemFile;
import com.obdator.engine.MalwareIgnoreList;
import com.obdator.engine.Quarantine;

import java.util.Arrays;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Manages antivirus settings for the device
 * 
 */
public class AntivirusManager implements ActiveProtectionListener {
	private final Context context;
	private final FileHandler fileHandler;
	private final ApplicationHandler applicationHandler;
	private final Logger logger;

	@Inject
	public AntivirusManager(Context context, ApplicationHandler applicationHandler, FileHandler fileHandler, Logger logger) {
		this.context = context;
		this.applicationHandler = applicationHandler;
		this.fileHandler = fileHandler;
		this.logger = logger;
	}

	/**
	 * The config must not be null. The steps below run in a fixed order: the ignore list is
	 * cleared before entries are added, and the handlers refresh only after the engine lists are
	 * rebuilt.
	 */
	public void apply(AntivirusConfig antivirusConfig) {
		Assert.notNull(antivirusConfig, "antivirusConfig parameter can't be null.");

		logger.debugFormat("[AntivirusManager][apply] - begin - antivirusConfig: %s", antivirusConfig);

		// Registered on every apply so that the engine's detections reach this object's callbacks.
		ActiveProtection.addListener(context, this);

		refreshActiveProtectionService();

		configureShields(antivirusConfig);
		prepareWhitelist();
		configureFilesWhitelist(antivirusConfig);
		configureApplicationsWhitelist(antivirusConfig);
		configureQuarantine(antivirusConfig);

		applicationHandler.refreshWhitelist();
		fileHandler.refreshWhitelist();

		// Another start request goes out once all settings are written, after the earlier restart.
		Intent intent = new Intent(context, ActiveProtectionService.class);
		context.startService(intent);

		logger.debug("[AntivirusManager][apply] - end");

	}

	/**
	 * Stops the service and then starts it anew, before any of the new settings are written.
	 */
	private void refreshActiveProtectionService() {
		context.stopService(new Intent(context, ActiveProtectionService.class));
		context.startService(new Intent(context, ActiveProtectionService.class));
	}

	private void configureShields(AntivirusConfig antivirusConfig) {
		// The master switch is always turned on. The single applications flag drives both the
		// execution and install shields, and the files flag drives the file system shield.
		ActiveProtection.setMasterSwitchEnabled(context, true);
		ActiveProtection.setExecutionShieldEnabled(context, antivirusConfig.isApplicationsMonitoringEnabled());
		ActiveProtection.setInstallShieldEnabled(context, antivirusConfig.isApplicationsMonitoringEnabled());
		ActiveProtection.setFileSystemShieldEnabled(context, antivirusConfig.isFilesMonitoringEnabled());
	}

	private void prepareWhitelist() {
		// Clearing the whole list means entries dropped from the configuration stop being ignored;
		// the configured files and apps are then added back.
		MalwareIgnoreList.clear(context);
	}

	private void configureFilesWhitelist(AntivirusConfig antivirusConfig) {
		logger.debug("[AntivirusManager][configureFilesWhitelist] - begin");

		for (MalwareFile file : antivirusConfig.getFilesWhitelist()) {
			logger.debugFormat("[AntivirusManager][configureFilesWhitelist] - adding [%s] to ignore list", file);
			// Each whitelisted file is registered by both its path and its hash.
			MalwareIgnoreList.addFile(context, file.getFilePath(), file.getFileHash());
		}

		logger.debug("[AntivirusManager][configureFilesWhitelist] - end");
	}

	private void configureApplicationsWhitelist(AntivirusConfig antivirusConfig) {
		logger.debug("[AntivirusManager][configureApplicationsWhitelist] - begin");

		for (MalwareApplication application : antivirusConfig.getApplicationsWhitelist()) {
			logger.debugFormat("[AntivirusManager][configureFilesWhitelist] - adding [%s] to ignore list", application);
    		// Applications are registered by display name and package name.
    		MalwareIgnoreList.addApp(context, application.getApplicationName(), application.getPackageName());
		}

		logger.debug("[AntivirusManager][configureApplicationsWhitelist] - end");
	}

    private void configureQuarantine(AntivirusConfig antivirusConfig) {
    	logger.debug("[AntivirusManager][configureQuarantine] - begin");

        String oldLocation = Quarantine.getQuarantinePath();
    	logger.debugFormat("[AntivirusManager][configureQuarantine] - oldLocation: %s", oldLocation);

		// The config itself decides whether the engine's current path differs from its configured
		// location.
		if (antivirusConfig.isQuarantineLocationChanged(oldLocation)) {
            String newLocation = antivirusConfig.getQuarantineLocation();
            logger.debugFormat("[AntivirusManager][configureQuarantine] - newLocation: %s", newLocation);
			logger.debug("[AntivirusManager][configureQuarantine] - quarantine location changed - cleaning up quarantine...");
			// Clearing happens before the path moves, so items quarantined at the old location are
			// discarded rather than carried over.
			Quarantine.clear();
			Quarantine.setQuarantinePath(newLocation);
		} else {
			logger.debug("[AntivirusManager][configureQuarantine] - no quarantine location changes");
		}

		logger.debug("[AntivirusManager][configureQuarantine] - end");
	}

	@Override
	public void dialerShieldDetection(String phoneNumber) {
	}

	@Override
	public void installShieldDetection(String packageName,
			String applicationName, String signature) {
		logger.debugFormat("[AntivirusManager][installShieldDetection] - begin - packageName: %s, displayName: %s", 
				packageName, applicationName);
		
		// The engine's found-app list is looked up by package name, and the entry is handed to the
		// handler to neutralize.
		MalwareFoundItemApp malwareFoundItemApp = MalwareFoundAppList.getByPackageName(context, packageName);
		applicationHandler.neutralize(malwareFoundItemApp);
	}

	@Override
	public void executionShieldDetection(String packageName, String applicationName,
			String signature) {
		logger.debugFormat("[AntivirusManager][executionShieldDetection] - begin - packageName: %s, displayName: %s", 
				packageName, applicationName);

		// Handled the same way as an install-time detection.
		MalwareFoundItemApp malwareFoundItemApp = MalwareFoundAppList.getByPackageName(context, packageName);
		applicationHandler.neutralize(malwareFoundItemApp);
	}

	@Override
	public void fileSystemShieldDetection(MalwareFoundItemFile[] malwareFoundItemFiles) {
		logger.debugFormat("[AntivirusManager][fileSystemShieldDetection] - begin - malwareFoundItemFiles: %s", 
				Arrays.toString(malwareFoundItemFiles));

		// Each reported file is neutralized in array order.
		for (MalwareFoundItemFile malwareFoundItemFile : malwareFoundItemFiles) {
			fileHandler.neutralize(malwareFoundItemFile);
		}
	}

	@Override
	public void fileSystemShieldScanningMemoryCard(String memoryCardPath) {
		logger.debug("[AntivirusManager][installShieldScanningPackage] scanning Memory card");
	}
	@Override
	public void fileSystemShieldScanningMemoryCardComplete(String memoryCardPath) {
		logger.debug("[AntivirusManager][installShieldScanningPackage] scanning Memory card done");
	}
	@Override
	public void installShieldScanningPackage(String packageName,
                                             String applicationName) {
		logger.debugFormat("[AntivirusManager][installShieldScanningPackage] scanning package: %s", packageName);

	}
	@Override
	public void installShieldScanComplete(String packageName,
                                          String applicationName) {
		logger.debug("[AntivirusManager][installShieldScanningPackage] scanning completed:");
	}
	@Override
	public void unknownSourcesShieldSettingChanged(boolean enabled) {
	}

	@Override
	public void usbDebugShieldSettingChanged(boolean enabled) {
	}
}

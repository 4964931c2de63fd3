/*
 * Handles package broadcasts that arrive over the message bus on the topic in @Subscribe. When the
 * agent's own package is replaced, it may show the splash screen and removes the stored Info LID
 * entries. When a package starting with "com.nitrodesk" is added, it sends the touchdown read
 * message. Separately, every added package other than com.android.settings is posted as a
 * PACKAGE_INSTALLED message carrying its name.
 */
package net.quaritor.mobicontrol.BroadcastReceiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.comm.AgentConstants;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.ui.SplashActivity;

/**
 * Listener of package events. Triggered when package installed or updated
 * 
 */
@Subscribe(targets = { @MessageTarget(topic = "net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED") })
public class PackageInstalledListener extends BaseBroadcastListener {

	// This package is left out of the PACKAGE_INSTALLED notifications.
	private static final String SETTINGS_PACKAGE = "com.android.settings";

	private final Logger logger;

	private final MessageBus messageBus;
	private final SettingsStorage settingsStorage;

	@Inject
	public PackageInstalledListener(final Context context, final Logger logger, final MessageBus messageBus, final SettingsStorage settingsStorage) {
		super(context);
		this.logger = logger;
		this.messageBus = messageBus;
		this.settingsStorage = settingsStorage;
	}

	@Override
	public void onProcess(final Context context, final Intent intent) {
		final String action = intent.getAction();

		logger.debugFormat("[PackageInstalledListener][onReceive] Got intent: %s", intent);
		if (intent.getData() != null) {
			// Package broadcasts carry a "package:<name>" URI, so the scheme-specific part is the
			// bare package name.
			final String packageName = intent.getData().getSchemeSpecificPart();

			// The upgrade steps run in this order: the splash flag is checked and cleared first,
			// then the LID entries are removed.
			if (isSelfUpdated(context, action, packageName)) {
				showUiIfRequired(context);
				doUpgradeData();
			} else if (isNitrodeskInstalled(action, packageName)) {
				this.messageBus.sendMessage("net.quaritor.mobicontrol.touchdown.read");
			}

			// This check does not depend on the branch above, so an added Nitrodesk package also
			// gets a PACKAGE_INSTALLED notification.
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
					&& packageName != null
					&& !packageName.equalsIgnoreCase(SETTINGS_PACKAGE)) {
				sendPackageInstalledNotification(packageName);
			}
		}
	}

	private void doUpgradeData() {
		// Remove the stored LID entries of the Info section after an agent upgrade
		settingsStorage.removeValue(SettingsKey.forNameAndKey("Info", "LID%"));
	}

	private void showUiIfRequired(final Context context) {
		// Show the splash screen after an agent upgrade when the stored flag asks for it.
		final Boolean showAgentUpdatedTopMost = settingsStorage.getValue(AgentConstants.TOPMOST_SETTING).getBoolean().or(Boolean.valueOf(false));
		if (showAgentUpdatedTopMost) {
			// The flag is removed before the activity starts, so one stored flag produces at most
			// one splash screen across upgrades.
			settingsStorage.removeValue(AgentConstants.TOPMOST_SETTING);

			logger.debug("[PackageInstalledListener][showUiIfRequired] starting Splash activity...");
			startSplashActivity(context);
		}
	}

	private void sendPackageInstalledNotification(final String packageName) {
		final Bundle b = new Bundle();
		b.putString("package", packageName);
		final Message2 msg = new Message2("net.quaritor.mobicontrol.PACKAGE_INSTALLED", "", b);
		this.messageBus.postMessage(msg);
	}

	private static boolean isNitrodeskInstalled(final String action, final String packageName) {
		return isNitrodeskPackage(packageName) && Intent.ACTION_PACKAGE_ADDED.equals(action);
	}

	private static boolean isSelfUpdated(final Context context, final String action, final String packageName) {
		// Both conditions must hold. A fresh ACTION_PACKAGE_ADDED of the agent itself, or a
		// replacement of any other package, does not count as a self-update.
		return context.getPackageName().equals(packageName) && Intent.ACTION_PACKAGE_REPLACED.equals(action);
	}

	private static void startSplashActivity(final Context context) {
		final Intent intent = new Intent(context, SplashActivity.class);
		// NEW_TASK is required when starting an activity from a non-activity context. NO_HISTORY
		// keeps the splash screen out of the back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		// This extra is set only on this upgrade path.
		intent.putExtra("agentUpgraded", 1);
		context.startActivity(intent);
	}

	private static boolean isNitrodeskPackage(final String packageName) {
		// This is a case-sensitive prefix match on the package name.
		return packageName.startsWith("com.nitrodesk");
	}
}

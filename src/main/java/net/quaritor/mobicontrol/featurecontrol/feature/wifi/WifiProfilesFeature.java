/*
 * Feature stored under "DisableWifiProfiles" that keeps the device on managed networks. On each
 * timer tick (null info) or Wi-Fi broadcast (live info), it first removes unmanaged networks that
 * are missing from the snapshot. Then, if a managed list exists, it queues restoration of managed
 * profiles that were removed or edited. It keeps the base default timings.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.featurecontrol.ThrottledToaster;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.wifi.WifiAccessPointManager;
import net.quaritor.mobicontrol.wifi.WifiConfigStore;
import net.quaritor.mobicontrol.wifi.WifiConfigurations;

import org.jetbrains.annotations.NotNull;

/**
 * WiFi feature to monitor unwanted WiFi network connection and reset it to last good configured point.
 */
public class WifiProfilesFeature extends BaseWifiProfilesFeature {

	@Inject
	public WifiProfilesFeature(
			@NotNull final Context context,
			@NotNull final WifiConfigurations profileComparator,
			@NotNull final WifiConfigStore apConfigStore,
			@NotNull final WifiAccessPointManager apConfigStorage,
			@NotNull final SettingsStorage settings,
			@NotNull final ThrottledToaster toaster,
			@NotNull final Pipeline executor,
			@NotNull final Logger logger) {
		super(context, profileComparator, apConfigStore, apConfigStorage, settings, "DisableWifiProfiles", toaster, executor, logger);
	}

	@Override
	public String getToastMessage() {
		return this.getContext().getString(StringResourceIds.str_toast_disable_wifi_profiles);
	}

	@Override
	protected synchronized void onConnectionInfoChanged(final WifiInfo removeCandidate) {
		// Both lists are captured before any removal, so the restore task compares against the
		// networks as they were on entry.
		final List<WifiConfiguration> oldConfigs = this.getSavedConfigs();
		final List<WifiConfiguration> currentConfigs = getWifiManager().getConfiguredNetworks();

		// remove unmanaged profiles: the connected one if connection info is valid, otherwise all configured ones
		reconcileConnection(currentConfigs, removeCandidate);

		// Removal runs even with an empty managed list, and in that case every network outside the
		// snapshot counts as unmanaged.
		if (hasManagedSsids()) {
			restoreProfiles(oldConfigs, currentConfigs);
		}
	}
}

/*
 * Feature stored under "DisableWifiChanges" that reapplies managed profiles the user removed or
 * edited. On each timer tick or Wi-Fi broadcast, if a managed list exists, it passes the snapshot
 * and the live configured list to restoreProfiles. Unlike WifiProfilesFeature, it does not remove
 * unmanaged networks. Checks start after the default delay and repeat every 6000 ms.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;

import com.google.inject.Inject;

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
 * Reset any unmanaged or tampered changes done by user.
 */
public class WifiChangesFeature extends BaseWifiProfilesFeature {

    public static final String featureKey = "DisableWifiChanges";

    /**
     * Same value as the inherited default, passed to setTimings.
     */
    private static final int defaultInitialDelay2 = defaultInitialDelay;

    @Inject
    public WifiChangesFeature(
            @NotNull final Context context,
            @NotNull final WifiConfigurations profileComparator,
            @NotNull final WifiConfigStore wifiSettingsDb,
            @NotNull final WifiAccessPointManager wifiSettingsStorage,
            @NotNull final SettingsStorage settingsStorage,
            @NotNull final ThrottledToaster toaster,
            @NotNull final Pipeline processor,
            @NotNull final Logger logger) {
        super(context, profileComparator, wifiSettingsDb, wifiSettingsStorage, settingsStorage, featureKey, toaster, processor, logger);

        // Shortens the period from 8000 to 6000 ms. It takes effect when the timer next starts,
        // since startTimer reads the stored values.
        setTimings(defaultInitialDelay2, 6000);
    }

    @Override
    public String getToastMessage() {
        return this.getContext().getString(StringResourceIds.str_toast_disable_wifi_profile_changes);
    }

    @Override
    protected synchronized void onConnectionInfoChanged(final WifiInfo removeCandidate) {
        if (hasManagedSsids()) {
            restoreProfiles(this.getSavedConfigs(), this.getWifiManager().getConfiguredNetworks());
        }
    }
}

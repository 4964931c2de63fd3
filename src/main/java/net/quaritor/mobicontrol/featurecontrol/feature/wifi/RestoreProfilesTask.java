/*
 * Pipeline task that walks a copy of the owner's managed SSIDs. For each SSID found in the first
 * list, it pairs that entry with the one having the same network id in the second list and hands
 * both to restoreProfile.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

import android.net.wifi.WifiConfiguration;
import android.util.Log;

import java.util.List;

import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.util.Preconditions2;
import net.quaritor.mobicontrol.wifi.WifiConfigurations;

/**
 * Simple task to restore Wi-Fi profiles provided in configuration list.
 */
class RestoreProfilesTask extends SimpleTask<Object, Throwable> {
    final BaseWifiProfilesFeature owner;

    final List newConfigs;
    final List savedConfigs;

    RestoreProfilesTask(
            final BaseWifiProfilesFeature owner,
            final List newConfigs,
            final List savedConfigs) {
        super();

        this.owner = owner;
        this.newConfigs = newConfigs;
        this.savedConfigs = savedConfigs;
    }

    @Override
    protected void executeInternal() throws Throwable {

        // Fails the task when the managed list is empty. Callers check this before queueing, but
        // disabling can clear the list before the task runs.
        Preconditions2.checkState(owner.hasManagedSsids(), "Managed SSID list should be valid!");

        // if passed listing are valid
        if (newConfigs != null && savedConfigs != null) {
            // check for earlier profiles that may have been tampered
            Log.v("soti", String.format("[%s] Checking for restoring managed SSID list ..", owner.getTagName()));

            for (String ssid : owner.getManagedSsids()) {
                // A managed SSID with no configuration in the first list is logged and skipped. A
                // missing same-id entry in the second list is passed as null, which restoreProfile
                // treats as forgotten.
                final WifiConfiguration currentConfig = WifiConfigurations.findBySsid(ssid, newConfigs);

                if (currentConfig == null) {
                    owner.getLogger().errorFormat("[%s] Failed restoring profile. No config match found for managed profile {SSID=%s}!", owner.getTagName(), ssid);
                    continue;
                }

                owner.restoreProfile(currentConfig, WifiConfigurations.findByNetworkId(currentConfig.networkId, savedConfigs));
            }
        }
    }
}

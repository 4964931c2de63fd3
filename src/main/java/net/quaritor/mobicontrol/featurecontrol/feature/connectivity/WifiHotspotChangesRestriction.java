/*
 * Exposes "DisableWifiHotspotChanges" over the Wi-Fi policy's hotspot-settings user modification
 * flag, inverted so true means users may not change hotspot settings.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.connectivity;

import android.app.enterprise.WifiPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * WiFi hotspot change restriction enabler/disabler.
 */
public class WifiHotspotChangesRestriction extends BaseFeature {

    private final WifiPolicy wifiPolicy;

    @Inject
    WifiHotspotChangesRestriction(
            final SettingsStorage settingsStorage,
            final WifiPolicy wifiPolicy,
            final Logger logger) {
        super(settingsStorage, createKey("DisableWifiHotspotChanges"), logger);

        this.wifiPolicy = wifiPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !wifiPolicy.isWifiApSettingUserModificationAllowed();
    }

    @Override
    protected void setFeatureState(final boolean enable) {
        // Passing !enable turns user modification off when the restriction is switched on.
        wifiPolicy.allowWifiApSettingUserModification(!enable);
    }
}

/*
 * Exposes the "DisableWifiChanges" feature over the Wi-Fi policy's user-policy-changes flag,
 * inverted so that the feature reads true when users may not change Wi-Fi policy.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.connectivity;

import android.app.enterprise.WifiPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Wi-Fi changes restriction enabler/disabler.
 */
public class WifiChangesRestriction extends BaseFeature {

    private final WifiPolicy wifiPolicy;

    @Inject
    public WifiChangesRestriction(
            final SettingsStorage settingsStorage,
            final WifiPolicy wifiPolicy,
            final Logger logger) {
        super(settingsStorage, createKey("DisableWifiChanges"), logger);

        this.wifiPolicy = wifiPolicy;
    }

    @Override
    public boolean getFeatureState() {
        // Negated because the policy reports permission, while the feature reports restriction.
        return !wifiPolicy.getAllowUserPolicyChanges();
    }

    @Override
    protected void setFeatureState(final boolean enable) {
        // Enabling the restriction passes false, withdrawing user permission to change Wi-Fi
        // policy.
        wifiPolicy.setAllowUserPolicyChanges(!enable);
    }
}

/*
 * Exposes "DisableWifiProfiles" over the Wi-Fi policy's user-profiles flag, inverted so the
 * feature state is true when user Wi-Fi profiles are not allowed.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.connectivity;

import android.app.enterprise.WifiPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Wi-Fi profiles restriction enabler/disabler.
 */
public class WifiProfilesRestriction extends BaseFeature {

    private final WifiPolicy wifiPolicy;

    @Inject
    public WifiProfilesRestriction(
            final SettingsStorage settingsStorage,
            final WifiPolicy wifiPolicy,
            final Logger logger) {
        super(settingsStorage, createKey("DisableWifiProfiles"), logger);

        this.wifiPolicy = wifiPolicy;
    }

    @Override
    public boolean getFeatureState() {
        // The policy reports whether user profiles are allowed; negating it yields the restriction
        // state.
        return !wifiPolicy.getAllowUserProfiles(false);
    }

    @Override
    protected void setFeatureState(final boolean enable) {
        // Enabling the restriction disallows user profiles.
        wifiPolicy.setAllowUserProfiles(!enable);
    }
}

/*
 * Exposes "DisableWifiPromptForCredentials" over the Wi-Fi policy's prompt-for-credentials flag,
 * inverted so the feature state is true when the prompt is disabled.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.connectivity;

import android.app.enterprise.WifiPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Wi-Fi credentials prompt restriction enabler/disabler.
 */
public class WifiCredentialPromptRestriction extends BaseFeature {

    private final WifiPolicy wifiPolicy;

    @Inject
    public WifiCredentialPromptRestriction(
            final SettingsStorage settingsStorage,
            final WifiPolicy wifiPolicy,
            final Logger logger) {
        super(settingsStorage, createKey("DisableWifiPromptForCredentials"), logger);

        this.wifiPolicy = wifiPolicy;
    }

    @Override
    public boolean getFeatureState() {
        // True means the credential prompt is currently turned off on the device.
        return !wifiPolicy.getPromptCredentialsEnabled();
    }

    @Override
    protected void setFeatureState(final boolean enable) {
        // Enabling the restriction turns the prompt off; disabling turns it back on.
        wifiPolicy.setPromptCredentialsEnabled(!enable);
    }
}

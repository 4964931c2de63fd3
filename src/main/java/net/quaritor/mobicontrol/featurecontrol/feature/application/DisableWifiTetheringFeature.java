/*
 * Exposes Wi-Fi tethering as a restriction backed by RestrictionPolicy; the feature state is the
 * inverse of whether Wi-Fi tethering is enabled.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class DisableWifiTetheringFeature extends BaseFeature {
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableWifiTetheringFeature(final RestrictionPolicy restrictionPolicy, final SettingsStorage settingsStorage, final Logger logger) {
        super(settingsStorage, createKey("DisableWifiTethering"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !restrictionPolicy.isWifiTetheringEnabled();
    }

    @Override
    protected void setFeatureState(final boolean enabled) {
        // setWifiTethering is called only when tethering in general is enabled; otherwise the
        // request changes nothing.
        if (restrictionPolicy.isTetheringEnabled()) {
            restrictionPolicy.setWifiTethering(!enabled);
        }
    }
}

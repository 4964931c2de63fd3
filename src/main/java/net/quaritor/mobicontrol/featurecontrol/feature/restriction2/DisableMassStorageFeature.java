/*
 * Turns USB mass storage off or on through the restriction policy, exposing it as a feature flag
 * stored under the DisableMassStorage key whose state is the inverse of the policy's mass storage
 * setting.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restriction2;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * This feature restricts usb mass storage via RestrictionPolicy
 */
public class DisableMassStorageFeature extends BaseFeature {
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableMassStorageFeature(SettingsStorage settingsStorage,
                                     RestrictionPolicy restrictionPolicy,
                                     Logger logger) {
        super(settingsStorage, createKey("DisableMassStorage"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        // Negated so that a policy reporting mass storage enabled reads as the feature being off.
        return !restrictionPolicy.isUsbMassStorageEnabled(false);
    }

    @Override
    protected void setFeatureState(boolean featureState) {
        // Setting true disables mass storage; setting false re-enables it.
        restrictionPolicy.setUsbMassStorage(!featureState);
    }
}

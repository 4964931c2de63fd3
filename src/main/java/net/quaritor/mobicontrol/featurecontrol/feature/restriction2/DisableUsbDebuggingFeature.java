/*
 * Exposes USB debugging as an inverted feature flag under the DisableUSBDebugging key, reading and
 * writing it through the restriction policy's debugging getter and setter.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restriction2;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * This feature restricts usb debugging via RestrictionPolicy
 */
public class DisableUsbDebuggingFeature extends BaseFeature {
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableUsbDebuggingFeature(SettingsStorage settingsStorage,
                                      RestrictionPolicy restrictionPolicy,
                                      Logger logger) {
        super(settingsStorage, createKey("DisableUSBDebugging"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        // The policy reports whether debugging is enabled, so the negation turns that into whether
        // the feature, which disables it, is active.
        return !restrictionPolicy.isUsbDebuggingEnabled();
    }

    @Override
    protected void setFeatureState(boolean featureState) {
        // Enabling the feature switches debugging off, and disabling it switches debugging back
        // on.
        restrictionPolicy.setUsbDebuggingEnabled(!featureState);
    }
}

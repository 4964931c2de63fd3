/*
 * Exposes the restriction policy's safe mode permission as a feature keyed "DisableSafeMode".
 * Through negation in both overrides, an enabled feature corresponds to safe mode being
 * disallowed.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restriction;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableSafeModeFeature extends BaseFeature {

    private final RestrictionPolicy restrictionPolicy;

    /**
     * The constructor has package access, so outside this package it is reachable only through
     * injection.
     */
    @Inject
    DisableSafeModeFeature(final @NotNull SettingsStorage settingsStorage, final @NotNull RestrictionPolicy restrictionPolicy, final @NotNull Logger logger) {
        super(settingsStorage, createKey("DisableSafeMode"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() throws FeatureException {
        return !restrictionPolicy.isSafeModeAllowed();
    }

    @Override
    protected void setFeatureState(final boolean isEnabled) throws FeatureException {
        // isEnabled true passes false to allowSafeMode; the call's result goes unchecked.
        restrictionPolicy.allowSafeMode(!isEnabled);
    }
}

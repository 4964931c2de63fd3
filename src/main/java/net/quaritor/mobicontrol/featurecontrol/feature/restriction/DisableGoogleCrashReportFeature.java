/*
 * Binds the restriction policy's crash report permission to a feature keyed
 * "DisableGoogleCrashReport". It negates the policy value in both the read and the write, so an
 * enabled feature corresponds to reporting being disallowed.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restriction;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableGoogleCrashReportFeature extends BaseFeature {

    @NotNull
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    DisableGoogleCrashReportFeature(final @NotNull SettingsStorage settingsStorage, final @NotNull RestrictionPolicy restrictionPolicy, final @NotNull Logger logger) {
        super(settingsStorage, createKey("DisableGoogleCrashReport"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() throws FeatureException {
        return !restrictionPolicy.isGoogleCrashReportAllowed();
    }

    /**
     * Example: setFeatureState(false) passes true to allowGoogleCrashReport, which allows
     * reporting again and makes getFeatureState return false once the policy reflects it.
     */
    @Override
    protected void setFeatureState(final boolean isEnabled) throws FeatureException {
        restrictionPolicy.allowGoogleCrashReport(!isEnabled);
    }
}

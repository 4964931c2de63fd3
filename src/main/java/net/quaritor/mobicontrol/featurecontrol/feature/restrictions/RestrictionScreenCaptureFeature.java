/*
 * Allows or blocks screen capture through RestrictionPolicy under the DisableScreenCapture key.
 * The feature flag is the negation of the policy's capture state.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restrictions;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Restriction policy implementation of Screen Capture restrictions.
 */
public class RestrictionScreenCaptureFeature extends BaseFeature {
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public RestrictionScreenCaptureFeature(final SettingsStorage storage, final RestrictionPolicy policy, final Logger logger) {
        super(storage, createKey("DisableScreenCapture"), logger);
        this.restrictionPolicy = policy;
    }

    @Override
    public boolean getFeatureState() {
        // false is passed as the argument to isScreenCaptureEnabled. Capture enabled reads as
        // false, and setFeatureState(true) passes false to setScreenCapture.
        return !restrictionPolicy.isScreenCaptureEnabled(false);
    }

    @Override
    protected void setFeatureState(final boolean enabled) {
        this.restrictionPolicy.setScreenCapture(!enabled);
    }
}

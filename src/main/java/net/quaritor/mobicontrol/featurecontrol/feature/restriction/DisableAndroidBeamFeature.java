/*
 * Wraps the restriction policy's Android Beam permission as a feature keyed "DisableAndroidBeam",
 * inverting it so that an enabled feature means beaming is not allowed.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restriction;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableAndroidBeamFeature  extends BaseFeature {

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableAndroidBeamFeature(final @NotNull SettingsStorage settingsStorage, final @NotNull RestrictionPolicy restrictionPolicy, final @NotNull Logger logger) {
        super(settingsStorage, createKey("DisableAndroidBeam"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() throws FeatureException {
        return !restrictionPolicy.isAndroidBeamAllowed();
    }

    /**
     * Writing true passes false to allowAndroidBeam, so a later getFeatureState reads !false,
     * which is true, as long as the policy keeps that value. No result from the call is checked
     * here.
     */
    @Override
    protected void setFeatureState(final boolean isEnabled) throws FeatureException {
        restrictionPolicy.allowAndroidBeam(!isEnabled);
    }
}

/*
 * Ties the restriction policy's SBeam permission to a feature keyed "DisableSBeam". It negates the
 * value on read and write, so the feature is enabled exactly while the policy disallows SBeam.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restriction;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableSBeamFeature extends BaseFeature {

    @NotNull
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableSBeamFeature(@NotNull final SettingsStorage settingsStorage, @NotNull final RestrictionPolicy restrictionPolicy, @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableSBeam"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() throws FeatureException {
        return !restrictionPolicy.isSBeamAllowed();
    }

    /**
     * Setting true calls allowSBeam(false), and getFeatureState later yields !false, which is
     * true, if the policy keeps that setting.
     */
    @Override
    protected void setFeatureState(final boolean isEnabled) throws FeatureException {
        restrictionPolicy.allowSBeam(!isEnabled);
    }
}

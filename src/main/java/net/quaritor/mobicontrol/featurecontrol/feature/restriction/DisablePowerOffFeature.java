/*
 * Maps the restriction policy's power-off permission to a feature keyed "DisablePowerOff". The
 * feature reads true when powering off is not allowed, and setting it true withdraws that
 * permission.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restriction;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisablePowerOffFeature extends BaseFeature {

    @NotNull
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisablePowerOffFeature(@NotNull final SettingsStorage settingsStorage,
            @NotNull final RestrictionPolicy restrictionPolicy, @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisablePowerOff"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() throws FeatureException {
        return !restrictionPolicy.isPowerOffAllowed();
    }

    /**
     * Write example: isEnabled false becomes allowPowerOff(true), allowing power-off again;
     * nothing inspects what the call returns.
     */
    @Override
    protected void setFeatureState(final boolean isEnabled) throws FeatureException {
        restrictionPolicy.allowPowerOff(!isEnabled);
    }
}

package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Feature management to block stop system applications
 */
public class DisableStopSystemAppFeature extends BaseFeature {
    @NotNull
    private final RestrictionPolicy restrictionPolicy;

    /**
     * Constructor
     * @param settingsStorage settings storage object
     * @param restrictionPolicy enterprise policy to control restriction on stop system app feature
     * @param logger logger object
     */
    @Inject
    public DisableStopSystemAppFeature(@NotNull SettingsStorage settingsStorage, @NotNull RestrictionPolicy restrictionPolicy, @NotNull Logger logger) {
        super(settingsStorage, createKey("DisableStopSystemApp"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() throws FeatureException {
        // True means system applications cannot be stopped.
        return !restrictionPolicy.isStopSystemAppAllowed();
    }

    @Override
    protected void setFeatureState(boolean isEnable) throws FeatureException {
        // Enabling the feature disallows stopping system applications.
        restrictionPolicy.allowStopSystemApp(!isEnable);
    }
}

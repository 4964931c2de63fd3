/*
 * Maps the restriction policy's overall tethering switch onto a feature flag: on means tethering
 * is disabled. The getter reads the live switch and the setter writes its inverse, using the key
 * "DisableAllTethering".
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Feature to disable all tethering
 */
public class DisableTetheringFeature extends BaseFeature {
    private final RestrictionPolicy restrictionPolicy;

    /**
     * Constructor
     *
     * @param logger logger to be used
     */
    @Inject
    public DisableTetheringFeature(RestrictionPolicy restrictionPolicy, SettingsStorage settingsStorage, Logger logger) {
        super(settingsStorage, createKey("DisableAllTethering"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !restrictionPolicy.isTetheringEnabled();
    }

    /* (non-Javadoc)
     * @see net.quaritor.mobicontrol.featurecontrol.BaseFeature#setFeatureState(boolean)
	 */
    @Override
    protected void setFeatureState(boolean isEnabled) {
        // The Bluetooth and USB tethering features write their own flags only while this switch
        // reports tethering enabled. Turning this feature on therefore also stops those setters
        // from taking effect.
        restrictionPolicy.setTethering(!isEnabled);
    }
}

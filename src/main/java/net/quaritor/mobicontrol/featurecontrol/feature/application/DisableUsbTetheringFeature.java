package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * 
 * Feature to disable USB tethering functionality
 */
public class DisableUsbTetheringFeature extends BaseFeature {
    private final RestrictionPolicy restrictionPolicy;

    /**
     * Constructor Inject. Provides dependencies.
     * @param restrictionPolicy SDK class
     * @param settingsStorage Storage for settings.
     * @param logger Logger
     */
    @Inject
    public DisableUsbTetheringFeature(RestrictionPolicy restrictionPolicy, SettingsStorage settingsStorage, Logger logger) {
        super(settingsStorage, createKey("DisableUSBTethering"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

	/* (non-Javadoc)
	 * @see net.quaritor.mobicontrol.featurecontrol.BaseFeature#getFeatureState()
	 */
	@Override
	public boolean getFeatureState() {
		// True means USB tethering is blocked.
		return !restrictionPolicy.isUsbTetheringEnabled();
	}

	/* (non-Javadoc)
	 * @see net.quaritor.mobicontrol.featurecontrol.BaseFeature#setFeatureState(boolean)
	 */
	@Override
	protected void setFeatureState(boolean isEnable) {
		// Skipped while global tethering is off, so turning the feature on or off then has no
		// effect.
		if(restrictionPolicy.isTetheringEnabled()) {
            restrictionPolicy.setUsbTethering(!isEnable);
        }
	}

}

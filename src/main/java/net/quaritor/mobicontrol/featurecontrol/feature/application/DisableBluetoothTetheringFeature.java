/*
 * Controls Bluetooth tethering through the restriction policy, treating the feature as on when
 * Bluetooth tethering is disabled. The getter reads the Bluetooth tethering flag directly. The
 * setter writes it only while general tethering is enabled.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Feature to disable Bluetooth Tethering
 */
public class DisableBluetoothTetheringFeature extends BaseFeature {

    private final RestrictionPolicy restrictionPolicy;
	
	/**
	 * Constructor
     * @param settingsStorage settings storage object
     * @param logger logger object
     */
	@Inject
    public DisableBluetoothTetheringFeature(RestrictionPolicy restrictionPolicy, SettingsStorage settingsStorage, Logger logger) {
        super(settingsStorage, createKey("DisableBTTethering"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

	/* (non-Javadoc)
	 * @see net.quaritor.mobicontrol.featurecontrol.BaseFeature#getFeatureState()
	 */
	@Override
	public boolean getFeatureState() {
		return !restrictionPolicy.isBluetoothTetheringEnabled();
	}

	/* (non-Javadoc)
	 * @see net.quaritor.mobicontrol.featurecontrol.BaseFeature#setFeatureState(boolean)
	 */
	@Override
	protected void setFeatureState(boolean isEnabled) {
		// When general tethering is off, the request is dropped without an error, so the getter
		// keeps returning whatever the Bluetooth flag already held.
		if(restrictionPolicy.isTetheringEnabled()) {
			restrictionPolicy.setBluetoothTethering(!isEnabled);
		}
	}

}

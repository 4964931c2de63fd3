/*
 * Exposes background data as a feature flag with inverted sense: on means background data is off
 * on the restriction policy. State is read from the policy on each call and written straight to
 * it, with the key "DisableBackgroundData" passed to the base class.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Feature manager to disable background data
 */
public class DisableBackgroundDataFeature extends BaseFeature {

    private final RestrictionPolicy restrictionPolicy;

	/**
	 * Constructor
     * @param settingsStorage settings storage object
     * @param logger logger object
     */
	@Inject
    public DisableBackgroundDataFeature(RestrictionPolicy restrictionPolicy, SettingsStorage settingsStorage, Logger logger) {
        super(settingsStorage, createKey("DisableBackgroundData"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

	/* (non-Javadoc)
	 * @see net.quaritor.mobicontrol.featurecontrol.BaseFeature#getFeatureState()
	 */
	@Override
	public boolean getFeatureState() {
		// The negation makes the reported state follow the device: if background data is enabled,
		// the feature reports false.
		return !restrictionPolicy.isBackgroundDataEnabled();
	}

	/* (non-Javadoc)
	 * @see net.quaritor.mobicontrol.featurecontrol.BaseFeature#setFeatureState(boolean)
	 */
	@Override
	protected void setFeatureState(boolean isEnabled) {
		restrictionPolicy.setBackgroundData(!isEnabled);
	}

}

package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Feature management disables applications not coming out of Play Market
 */
public class DisableUnknownSourcesFeature extends BaseFeature {

    private final RestrictionPolicy restrictionPolicy;
	
	/**
	 * Constructor
     * @param settingsStorage settings storage object
     * @param logger logger object
     */
	@Inject
    public DisableUnknownSourcesFeature(RestrictionPolicy restrictionPolicy, SettingsStorage settingsStorage, Logger logger) {
        super(settingsStorage, createKey("DisableUnknownSources"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

	/* (non-Javadoc)
	 * @see net.quaritor.mobicontrol.featurecontrol.BaseFeature#getFeatureState()
	 */
	@Override
	public boolean getFeatureState() {
		// True means apps from outside the market cannot be installed.
		return !restrictionPolicy.isNonMarketAppAllowed();
	}

	/* (non-Javadoc)
	 * @see net.quaritor.mobicontrol.featurecontrol.BaseFeature#setFeatureState(boolean)
	 */
	@Override
	protected void setFeatureState(boolean isEnabled) {
		// Enabling the feature disallows non-market apps.
		restrictionPolicy.setAllowNonMarketApps(!isEnabled);
	}

}

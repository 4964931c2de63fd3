/*
 * Maps a feature flag onto the device manager's admin-removable setting, with the sense inverted:
 * turning the feature on makes the admin not removable. The reported state is read back from the
 * device rather than from storage. The constructor passes the settings storage, a key built from
 * "DisableRemoveAgent" and the logger to the base class.
 */
package net.quaritor.mobicontrol.featurecontrol.feature;

import android.app.enterprise.EnterpriseDeviceManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Feature manager to disable the agent's removability.
 */
public class DisableRemoveAgentFeature extends BaseFeature {

    private final EnterpriseDeviceManager deviceManager;

	/**
	 * Constructor
     * @param settingsStorage settings storage object
     * @param logger logger object
     */
	@Inject
    public DisableRemoveAgentFeature(SettingsStorage settingsStorage, Logger logger, EnterpriseDeviceManager deviceManager) {
        super(settingsStorage, createKey("DisableRemoveAgent"), logger);
        this.deviceManager = deviceManager;
    }

	/* (non-Javadoc)
	 * @see net.quaritor.mobicontrol.featurecontrol.BaseFeature#getFeatureState()
	 */
	@Override
	public boolean getFeatureState() {
		// The getter reads live device state, so an admin made removable by other means reports
		// the feature as off.
		return  !deviceManager.getAdminRemovable();
	}

	/* (non-Javadoc)
	 * @see net.quaritor.mobicontrol.featurecontrol.BaseFeature#setFeatureState(boolean)
	 */
	@Override
	protected void setFeatureState(boolean isEnabled) {
		deviceManager.setAdminRemovable(!isEnabled);
	}

}

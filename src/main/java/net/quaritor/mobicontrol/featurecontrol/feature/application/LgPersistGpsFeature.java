/*
 * Passes the feature flag straight through to the LG manager's enforce-GPS-location setting and
 * reads it back the same way. Unlike the other LG features here, nothing is inverted: on means GPS
 * location is enforced.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;

public class LgPersistGpsFeature extends BaseFeature {

    private final LGMDMManager lgManager;
    private final ComponentName adminComponent;

    @Inject
    public LgPersistGpsFeature(LGMDMManager lgManager, @Admin ComponentName adminComponent,
                               SettingsStorage settingsStorage, Logger logger) {
        super(settingsStorage, createKey("PersistGps"), logger);
        this.lgManager = lgManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public boolean getFeatureState() {
        return  lgManager.getEnforceGPSLocationEnabled(adminComponent);
    }

    @Override
    public void setFeatureState(boolean isEnabled) {
        // Getter and setter use the same sense, so whatever the manager reports is the feature
        // state without translation.
        lgManager.setEnforceGPSLocationEnabled(adminComponent, isEnabled);
    }
}

/*
 * LG counterpart of the tethering switch: the feature is on when the LG manager reports tethering
 * not allowed, and the setter writes the inverse flag for the admin component. It uses the same
 * "DisableAllTethering" key as the restriction-policy version, and Guice keeps a single instance.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;

@Singleton
public class LgDisableTetheringFeature extends BaseFeature {

    private final LGMDMManager lgManager;
    private final ComponentName adminComponent;

    @Inject
    public LgDisableTetheringFeature(LGMDMManager lgManager, @Admin ComponentName adminComponent,
                                     SettingsStorage settingsStorage, Logger logger) {
        super(settingsStorage, createKey("DisableAllTethering"), logger);
        this.lgManager = lgManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public boolean getFeatureState() {
        // Reads live device state on each call.
        return !lgManager.getAllowTethering(adminComponent);
    }

    @Override
    public void setFeatureState(boolean isEnabled) {
        lgManager.setAllowTethering(adminComponent, !isEnabled);
    }
}

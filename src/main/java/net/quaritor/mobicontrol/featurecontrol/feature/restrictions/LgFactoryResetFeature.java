/*
 * Blocks or allows data wipe through LGMDMManager for the admin component. It uses the
 * DisableFactoryReset key, the same key RestrictionFactoryResetFeature uses with
 * RestrictionPolicy.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restrictions;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;

@Singleton
public class LgFactoryResetFeature extends BaseFeature {

    private final LGMDMManager lgManager;
    private final ComponentName adminComponent;

    @Inject
    public LgFactoryResetFeature(LGMDMManager lgManager, @Admin ComponentName adminComponent, SettingsStorage storage, Logger logger) {
        super(storage, createKey("DisableFactoryReset"), logger);
        this.lgManager = lgManager;
        this.adminComponent = adminComponent;

    }

    @Override
    public boolean getFeatureState() {
        // Inverted: when wipe is allowed, the feature state is false.
        return !lgManager.getAllowWipeData(adminComponent);
    }

    @Override
    public void setFeatureState(boolean enabled) {
        // true passes false to setAllowWipeData, so the next getFeatureState returns true.
        lgManager.setAllowWipeData(adminComponent, !enabled);
    }
}

/*
 * Drives "DisableRoamingDataUsage" through the LG device-management manager, passing the injected
 * admin component on each call and inverting the manager's data-roaming flag so that the feature
 * state is true when roaming data is blocked.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.roaming;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

@Singleton
public class RoamingDataRestriction extends BaseFeature {

    private final LGMDMManager lgManager;
    private final ComponentName adminComponent;

    @Inject
    public RoamingDataRestriction(@NotNull final LGMDMManager lgManager,
                                  @Admin @NotNull final ComponentName adminComponent,
                                  @NotNull final SettingsStorage settingsStorage,
                                  @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableRoamingDataUsage"), logger);
        this.lgManager = lgManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public boolean getFeatureState() {
        // True when data roaming is not allowed for this admin.
        return !lgManager.getAllowDataRoaming(adminComponent);
    }

    @Override
    public void setFeatureState(final boolean enable) {
        // Enabling the restriction disallows data roaming; disabling allows it.
        lgManager.setAllowDataRoaming(adminComponent, !enable);
    }
}

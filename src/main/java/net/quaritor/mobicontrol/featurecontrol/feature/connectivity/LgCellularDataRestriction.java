/*
 * Drives the "DisableCellularData" feature through the LG device-management manager, passing the
 * injected admin component on every call and inverting the manager's "mobile network allowed" flag
 * so that true means restricted.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.connectivity;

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
public class LgCellularDataRestriction extends BaseFeature {
    private final LGMDMManager lgManager;
    private final ComponentName adminComponent;

    @Inject
    public LgCellularDataRestriction(@NotNull final LGMDMManager lgManager,
                                     @Admin @NotNull final ComponentName adminComponent,
                                     @NotNull final SettingsStorage settingsStorage,
                                     @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableCellularData"), logger);
        this.lgManager = lgManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public boolean getFeatureState() {
        // True when the mobile network is not allowed for this admin.
        return !lgManager.getAllowMobileNetwork(adminComponent);
    }

    @Override
    public void setFeatureState(final boolean enable) {
        // Enabling the restriction disallows the mobile network; disabling allows it again.
        lgManager.setAllowMobileNetwork(adminComponent, !enable);
    }
}

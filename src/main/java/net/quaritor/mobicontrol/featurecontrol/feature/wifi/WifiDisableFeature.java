/*
 * Ties the DisableWifi feature to the LG MDM allow-Wi-Fi flag, with the sense inverted. The
 * feature is on when Wi-Fi is not allowed, and setting it writes the opposite boolean back to the
 * manager.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

@Singleton
public class WifiDisableFeature extends BaseFeature {

    private final LGMDMManager lgManager;
    private final ComponentName adminComponent;

    @Inject
    public WifiDisableFeature(@NotNull LGMDMManager lgManager,
                              @Admin @NotNull ComponentName adminComponent,
                              @NotNull SettingsStorage settingsStorage,
                              @NotNull Logger logger) {
        super(settingsStorage, createKey("DisableWifi"), logger);
        this.lgManager = lgManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public boolean getFeatureState() {
        // The state is read from the manager every time rather than cached, so a change made
        // outside this class is seen on the next call.
        return !lgManager.getAllowWifi(adminComponent);
    }

    @Override
    public void setFeatureState(boolean disable) {
        // Passing true for disable writes false for allow.
        lgManager.setAllowWifi(adminComponent, !disable);
    }
}

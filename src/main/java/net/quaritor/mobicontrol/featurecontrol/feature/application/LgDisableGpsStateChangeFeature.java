/*
 * Feature flag for GPS state change on LG devices. The setter passes the inverse flag to the LG
 * manager's GPS on/off call. The getter returns the value held in feature storage rather than
 * reading the device.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class LgDisableGpsStateChangeFeature extends BaseFeature {
    private final LGMDMManager lgManager;
    private final ComponentName adminComponent;

    /**
     * Constructor.
     * @param lgManager LGMDMManager
     * @param componentName ComponentName
     * @param settingsStorage SettingsStorage
     * @param logger Logger
     */
    @Inject
    public LgDisableGpsStateChangeFeature(@NotNull LGMDMManager lgManager, @Admin @NotNull ComponentName componentName,
                                          @NotNull SettingsStorage settingsStorage, @NotNull Logger logger) {
        super(settingsStorage, createKey("DisableGpsStateChange"), logger);
        this.lgManager = lgManager;
        this.adminComponent = componentName;
    }

    @Override
    public boolean getFeatureState() {
        // The device is never queried, so the getter reports the stored value from the base class
        // and does not reflect a GPS change made elsewhere.
        return getFeatureStorageValue();
    }

    @Override
    public void setFeatureState(boolean isEnabled) {
        lgManager.turnOnOffGPS(adminComponent, !isEnabled);
    }
}

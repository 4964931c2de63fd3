/*
 * Maps the boolean feature state onto the integer Bluetooth setting of LGMDMManager for the admin
 * component, passing the DisableBluetooth key and storage to the base class.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.bluetooth;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Wrapper for the LG MDM Bluetooth functionality.
 */
@Singleton
public class LgBluetoothFeature extends BaseFeature {

    private final LGMDMManager lgManager;
    /**
     * The admin component that identifies this agent in every LGMDMManager call.
     */
    private final ComponentName adminComponent;

    @Inject
    public LgBluetoothFeature(@NotNull LGMDMManager lgManager, @Admin @NotNull ComponentName adminComponent, @NotNull SettingsStorage storage, @NotNull Logger logger) {
        super(storage, createKey("DisableBluetooth"), logger);
        this.lgManager = lgManager;
        this.adminComponent = adminComponent;

    }

    @Override
    public boolean getFeatureState() {
        // Any value other than 2 reads as true. Since setFeatureState writes 0 for true and 2 for
        // false, each state reads back as the one written.
        return lgManager.getAllowBluetooth(adminComponent) != 2;
    }

    @Override
    public void setFeatureState(boolean enabled) {
        if (enabled) {
            lgManager.setAllowBluetooth(adminComponent, 0);
        } else {
            lgManager.setAllowBluetooth(adminComponent, 2);
        }
    }
}

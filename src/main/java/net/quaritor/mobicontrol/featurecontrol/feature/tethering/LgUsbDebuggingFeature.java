package net.quaritor.mobicontrol.featurecontrol.feature.tethering;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * LG specific USB Debugging feature.
 */
public class LgUsbDebuggingFeature extends BaseFeature {

    private final LGMDMManager lgMdmManager;
    private final ComponentName adminComponent;

    /**
     * Instantiates a new LG USB Debugging feature.
     *
     * @param lgMdmManager    the LG MDM manager
     * @param adminComponent  the admin component
     * @param settingsStorage the settings storage
     * @param logger          the logger
     */
    @Inject
    public LgUsbDebuggingFeature(LGMDMManager lgMdmManager, @Admin ComponentName adminComponent, SettingsStorage settingsStorage, Logger logger) {
        super(settingsStorage, createKey("DisableUSBDebugging"), logger);
        this.lgMdmManager = lgMdmManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public boolean getFeatureState() {
        // The state is read live from the LG manager and inverted: "enabled" means USB debugging
        // is not allowed.
        return !lgMdmManager.getAllowUSBDebugging(adminComponent);
    }

    @Override
    protected void setFeatureState(final boolean enabled) throws FeatureException {
        // Inverted, matching getFeatureState; true blocks USB debugging.
        lgMdmManager.setAllowUSBDebugging(adminComponent, !enabled);
    }
}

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
 * LG specific USB Tethering feature.
 */
public class LgUsbTetheringFeature extends BaseFeature {

    private final LGMDMManager lgMdmManager;
    private final ComponentName adminComponent;

    /**
     * Instantiates a new LG USB Tethering feature.
     *
     * @param lgMdmManager    the LG MDM manager
     * @param adminComponent  the admin component
     * @param settingsStorage the settings storage
     * @param logger          the logger
     */
    @Inject
    public LgUsbTetheringFeature(LGMDMManager lgMdmManager, @Admin ComponentName adminComponent, SettingsStorage settingsStorage, Logger logger) {
        super(settingsStorage, createKey("DisableUSBTethering"), logger);
        this.lgMdmManager = lgMdmManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public boolean getFeatureState() {
        // The state is read live from the LG manager and inverted: "enabled" means USB tethering
        // is not allowed.
        return !lgMdmManager.getAllowUSBTethering(adminComponent);
    }

    @Override
    protected void setFeatureState(final boolean enabled) throws FeatureException {
        // Inverted, matching getFeatureState; true blocks USB tethering.
        lgMdmManager.setAllowUSBTethering(adminComponent, !enabled);
    }
}

/*
 * Controls Bluetooth tethering through the LG MDM manager for the injected admin component, with
 * the feature state inverted against the manager's allow flag.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.tethering;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * LG specific Bluetooth tethering feature.
 */
public class LgBluetoothTetheringFeature extends BaseFeature {

    /**
     * State lives in the LG manager, so nothing is cached here.
     */
    private final LGMDMManager lgMdmManager;
    private final ComponentName adminComponent;

    /**
     * Instantiates a new LG Bluetooth tethering feature.
     *
     * @param lgMdmManager    the LG MDM manager
     * @param adminComponent  the admin component
     * @param settingsStorage the settings storage
     * @param logger          the logger
     */
    @Inject
    public LgBluetoothTetheringFeature(@NotNull final LGMDMManager lgMdmManager,
                                       @Admin @NotNull final ComponentName adminComponent,
                                       @NotNull final SettingsStorage settingsStorage,
                                       @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableBTTethering"), logger);
        this.lgMdmManager = lgMdmManager;
        this.adminComponent = adminComponent;
    }

    /**
     * Read from the manager on each call; feature on means tethering is not allowed.
     */
    @Override
    public boolean getFeatureState() {
        return !lgMdmManager.getAllowBluetoothTethering(adminComponent);
    }

    @Override
    protected void setFeatureState(final boolean enabled) throws FeatureException {
        // E.g. enabled=true sets allow to false, after which getFeatureState returns true if the
        // manager reports the value it was given.
        lgMdmManager.setAllowBluetoothTethering(adminComponent, !enabled);
    }
}

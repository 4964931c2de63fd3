package net.quaritor.mobicontrol.featurecontrol.feature.lg;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

/**
 * Feature that can be used to disable NFC through an LG-specific MDM API.
 */
public class NfcFeature extends BaseFeature {
    private final LGMDMManager lgmdmManager;
    private final ComponentName adminComponent;

    /**
     * A new feature
     *
     * @param lgmdmManager    an MDM manager from LG
     * @param adminComponent  an administrator component the MDM API works with
     * @param settingsStorage instance of the SettingStorage
     * @param logger          instance of the Logger class
     */
    @Inject
    public NfcFeature(
            @NotNull final LGMDMManager lgmdmManager,
            @Admin @NotNull ComponentName adminComponent,
            @NotNull final SettingsStorage settingsStorage,
            @NotNull final Logger logger) {
        // Key names the disabling behaviour; state true means NFC is blocked.
        super(settingsStorage, createKey("DisableNFC"), logger);
        this.lgmdmManager = lgmdmManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public boolean getFeatureState() {
        // Any value other than 1 counts as disabled, so unknown values read as NFC blocked.
        return lgmdmManager.getAllowNfc(adminComponent) != 1;
    }

    @Override
    protected void setFeatureState(boolean state) throws FeatureException {
        // 1 allows NFC, 0 disallows it
        if (!state) {
            // Not disabling means allowing, which the LG API encodes as 1.
            lgmdmManager.setAllowNfc(adminComponent, 1);
        } else {
            lgmdmManager.setAllowNfc(adminComponent, 0);
        }
    }
}

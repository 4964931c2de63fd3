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
 * A feature to control mock locations through an LG-specific MDM API.
 */
public class MockLocationFeature extends BaseFeature {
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
    public MockLocationFeature(
            @NotNull final LGMDMManager lgmdmManager,
            @Admin @NotNull ComponentName adminComponent,
            @NotNull final SettingsStorage settingsStorage,
            @NotNull final Logger logger) {
        // Key names the disabling behaviour, matching the inverted accessors.
        super(settingsStorage, createKey("DisableMockLocations"), logger);
        this.lgmdmManager = lgmdmManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public boolean getFeatureState() {
        // True means mock locations are disabled, the inverse of the LG allow flag.
        return !lgmdmManager.getAllowMockLocation(adminComponent);
    }

    @Override
    protected void setFeatureState(final boolean state) throws FeatureException {
        // The LG API takes an allow flag, so the disable state is inverted.
        lgmdmManager.setAllowMockLocation(adminComponent, !state);
    }
}

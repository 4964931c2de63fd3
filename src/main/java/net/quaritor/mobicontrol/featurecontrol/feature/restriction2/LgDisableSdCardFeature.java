/*
 * Implements the DisableSDCard feature through the LG MDM manager, treating the feature state as
 * the inverse of whether the external memory slot is allowed. Both the read and the write pass the
 * component injected under the Admin qualifier, so the manager is always queried and changed on
 * behalf of the same admin.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restriction2;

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
 * Guice creates one shared instance of this feature per injector.
 */
@Singleton
public class LgDisableSdCardFeature extends BaseFeature {
    private final LGMDMManager lgMdmManager;
    private final ComponentName adminComponent;

    @Inject
    public LgDisableSdCardFeature(@NotNull LGMDMManager lgMdmManager,
                                  @Admin @NotNull ComponentName adminComponent,
                                  @NotNull SettingsStorage settingsStorage,
                                  @NotNull Logger logger) {
        super(settingsStorage, createKey("DisableSDCard"), logger);
        this.lgMdmManager = lgMdmManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public boolean getFeatureState() {
        return !lgMdmManager.getAllowExternalMemorySlot(adminComponent);
    }

    @Override
    public void setFeatureState(boolean enabled) {
        // Allowing the slot is the opposite of the feature: enabled true passes false, and enabled
        // false passes true.
        lgMdmManager.setAllowExternalMemorySlot(adminComponent, !enabled);
    }
}

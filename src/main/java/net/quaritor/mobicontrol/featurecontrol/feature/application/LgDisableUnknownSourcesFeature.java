/*
 * Controls installation from unknown sources on LG devices through the LG manager; the feature on
 * means such installation is not allowed. Both getter and setter pass the injected admin
 * component. State is read from the manager on every call, so nothing is cached. Guice keeps one
 * shared instance.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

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
public class LgDisableUnknownSourcesFeature extends BaseFeature {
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
    public LgDisableUnknownSourcesFeature(@NotNull LGMDMManager lgManager, @Admin @NotNull ComponentName componentName,
			@NotNull SettingsStorage settingsStorage, @NotNull Logger logger) {
        super(settingsStorage, createKey("DisableUnknownSources"), logger);
        this.lgManager = lgManager;
        adminComponent = componentName;
    }

    @Override
    public boolean getFeatureState() {
        return !lgManager.getAllowUnknownSourceInstallation(adminComponent);
    }

    @Override
    public void setFeatureState(boolean isEnabled) {
        // Example: isEnabled true writes false, and the next getter call returns true by negating
        // it.
        lgManager.setAllowUnknownSourceInstallation(adminComponent, !isEnabled);
    }
}

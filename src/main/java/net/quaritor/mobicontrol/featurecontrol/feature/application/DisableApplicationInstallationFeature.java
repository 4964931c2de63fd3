/*
 * Turns an on/off feature flag into the application policy's installation mode, and reads the mode
 * back to report the state. Only mode 0 counts as on; the setter maps on to 0 and off to 1.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.app.enterprise.ApplicationPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Feature disabling application installation.
 */
public class DisableApplicationInstallationFeature extends BaseFeature {

    private final ApplicationPolicy applicationPolicy;

    /**
     * Constructor.
     * @param applicationPolicy ApplicationPolicy
     * @param settingsStorage SettingsStorage
     * @param logger Logger
     */
    @Inject
    public DisableApplicationInstallationFeature(@NotNull ApplicationPolicy applicationPolicy, @NotNull SettingsStorage settingsStorage, @NotNull Logger logger) {
        super(settingsStorage, BaseFeature.createKey("DisableApplicationInstallation"), logger); //NON-NLS

        this.applicationPolicy = applicationPolicy;
    }

    @Override
    public boolean getFeatureState() throws FeatureException {
        // Any mode other than 0 reports the feature as off, so a mode set elsewhere to some other
        // value is not seen as on.
        return applicationPolicy.getApplicationInstallationMode() == 0;
    }

    @Override
    protected void setFeatureState(boolean enableFeature) throws FeatureException {
        // Example: enableFeature true gives 0, which the getter then reads back as true.
        int enable = (enableFeature) ? 0 : 1;
        applicationPolicy.setApplicationInstallationMode(enable);
    }
}

/*
 * Blocks or allows launching the voice dialer app through the application control manager, which
 * identifies the app by its package name. The reported state is read back from the manager, and on
 * means launch is disabled. The setter chooses disable or enable launch from the flag. It wraps
 * the manager's checked exception in a FeatureException, so callers see only the feature exception
 * type.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationControlManagerException;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Guice creates one shared instance per injector.
 */
@Singleton
public class DisableVoiceDialerLaunchFeature extends BaseFeature {

    private final static String VOICE_DIALER_PACKAGE = "com.android.voicedialer"; //NON-NLS

    private final ApplicationControlManager applicationControlManager;

    @Inject
    public DisableVoiceDialerLaunchFeature(@NotNull final ApplicationControlManager applicationControlManager, @NotNull final SettingsStorage settingsStorage,
                                           @NotNull final Logger logger) {
        super(settingsStorage, BaseFeature.createKey("DisableVoiceDialer"), logger); //NON-NLS

        this.applicationControlManager = applicationControlManager;
    }

    @Override
    public boolean getFeatureState() {
        // A package whose launch is not disabled reports the feature as off.
        return !applicationControlManager.isApplicationLaunchEnabled(VOICE_DIALER_PACKAGE);
    }

    @Override
    public void setFeatureState(final boolean enableFeature) throws FeatureException {
        try {
            if (enableFeature) {
                applicationControlManager.disableApplicationLaunch(VOICE_DIALER_PACKAGE);
            } else {
                applicationControlManager.enableApplicationLaunch(VOICE_DIALER_PACKAGE);
            }
        } catch (ApplicationControlManagerException e) {
            // The cause is kept, so the manager's exception stays available to callers.
            throw new FeatureException(e);
        }
    }
}

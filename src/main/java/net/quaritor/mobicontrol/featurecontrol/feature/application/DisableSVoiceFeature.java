/*
 * Extends the voice dialer feature so that switching it also toggles S Voice on the restriction
 * policy. The parent's setter runs first, and then S Voice is allowed only when the feature is
 * off. No getter is overridden, so the reported state comes from the superclass, not from the S
 * Voice restriction.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.lockdown.LockdownStorage;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Disable S Voice feature
 */
public class DisableSVoiceFeature extends DisableVoiceDialerFeature {
    private final RestrictionPolicy restrictionPolicy;

    /**
     * Ctor
     *
     * @param applicationPolicy
     * @param settingsStorage
     * @param restrictionPolicy
     * @param logger            logger to be used
     * @param lockdownStorage
     */
                 @Inject
    public DisableSVoiceFeature(ApplicationPolicy applicationPolicy, SettingsStorage settingsStorage, RestrictionPolicy  restrictionPolicy, Logger logger,
									 LockdownStorage lockdownStorage
                                ) {
        super(applicationPolicy, settingsStorage, logger,lockdownStorage);

        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    protected void setFeatureState(boolean enable) {
        super.setFeatureState(enable);
        // Example: enable true passes false, which blocks S Voice.
        restrictionPolicy.allowSVoice(!enable);
    }
}

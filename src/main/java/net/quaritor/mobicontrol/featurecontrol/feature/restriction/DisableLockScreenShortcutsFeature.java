/*
 * Exposes lock screen view type 2 of the restriction policy as a feature keyed
 * "DisableLockScreenShortcuts". True means the policy does not allow that view, and setting true
 * removes the allowance.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restriction;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableLockScreenShortcutsFeature extends BaseFeature {

    @NotNull
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableLockScreenShortcutsFeature(@NotNull final SettingsStorage settingsStorage,
            @NotNull final RestrictionPolicy restrictionPolicy, @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableLockScreenShortcuts"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    // Lock screen view type 2: shortcuts
    @Override
    public boolean getFeatureState() throws FeatureException {
        // The view type here and in setFeatureState must stay equal at 2, or the state read would
        // describe a different view from the one written.
        return !restrictionPolicy.isLockScreenViewAllowed(2);
    }

    @Override
    protected void setFeatureState(final boolean isEnabled) throws FeatureException {
        restrictionPolicy.allowLockScreenView(2, !isEnabled);
    }
}

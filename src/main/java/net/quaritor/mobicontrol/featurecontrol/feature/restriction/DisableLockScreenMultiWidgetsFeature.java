/*
 * Presents lock screen view type 1 from the restriction policy as a feature keyed
 * "DisableLockScreenMultiWidgets". It negates the policy's allowance on read and write, so an
 * enabled feature means that view is not allowed.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restriction;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableLockScreenMultiWidgetsFeature extends BaseFeature {

    @NotNull
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableLockScreenMultiWidgetsFeature(@NotNull final SettingsStorage settingsStorage,
            @NotNull final RestrictionPolicy restrictionPolicy, @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableLockScreenMultiWidgets"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    // Lock screen view type 1: multiple widgets
    @Override
    public boolean getFeatureState() throws FeatureException {
        // Both methods must pass the same view type, 1; a mismatch would read one view and write
        // another.
        return !restrictionPolicy.isLockScreenViewAllowed(1);
    }

    @Override
    protected void setFeatureState(final boolean isEnabled) throws FeatureException {
        // Enabling passes false as the allowance for view 1.
        restrictionPolicy.allowLockScreenView(1, !isEnabled);
    }
}

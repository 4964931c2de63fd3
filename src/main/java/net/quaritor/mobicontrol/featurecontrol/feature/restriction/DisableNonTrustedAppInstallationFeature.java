/*
 * Connects the restriction policy's block on installing non-trusted apps to a feature keyed
 * "DisableNonTrustedAppInstallation". Unlike the allow-style features, this policy takes and
 * reports a block flag, so the value passes through without negation.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restriction;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableNonTrustedAppInstallationFeature extends BaseFeature {

    @NotNull
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableNonTrustedAppInstallationFeature(@NotNull final SettingsStorage settingsStorage,
            @NotNull final RestrictionPolicy restrictionPolicy, @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableNonTrustedAppInstallation"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() throws FeatureException {
        return restrictionPolicy.isNonTrustedAppInstallBlocked();
    }

    @Override
    protected void setFeatureState(final boolean isEnabled) throws FeatureException {
        // Example: setFeatureState(true) calls setNonTrustedAppInstallBlock(true), and
        // getFeatureState then returns the policy's block flag directly, which is true if the
        // block took hold.
        restrictionPolicy.setNonTrustedAppInstallBlock(isEnabled);
    }
}

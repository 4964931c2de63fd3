/*
 * Presents the restriction policy's background process limit permission as a feature keyed
 * "DisableBackgroundProcessLimit". Enabling the feature turns the permission off, and reading it
 * negates the policy's answer.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restriction;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableBackgroundProcessLimitFeature extends BaseFeature {

    private final RestrictionPolicy restrictionPolicy;

    /**
     * The constructor has package access, so outside this package it is reached only through
     * injection rather than a direct new.
     */
    @Inject
    DisableBackgroundProcessLimitFeature(final @NotNull SettingsStorage settingsStorage, final @NotNull RestrictionPolicy restrictionPolicy, final @NotNull Logger logger) {
        super(settingsStorage, createKey("DisableBackgroundProcessLimit"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() throws FeatureException {
        return !restrictionPolicy.isBackgroundProcessLimitAllowed();
    }

    @Override
    protected void setFeatureState(final boolean isEnabled) throws FeatureException {
        // Enabled true sends false to allowBackgroundProcessLimit; whatever the call returns is
        // not examined.
        restrictionPolicy.allowBackgroundProcessLimit(!isEnabled);
    }
}

/*
 * Maps the restriction policy's share-list permission onto a feature flag with inverted sense: on
 * means the share list is not allowed. The getter reads the current permission from the policy and
 * the setter writes it, so the object keeps no state beyond the injected policy.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * This feature enables/disables the ability to Share to other users on Samsung devices.
 */
public class DisableShareListFeature extends BaseFeature {
    private final RestrictionPolicy restrictionPolicy;

    /**
     * Constructor.
     * @param settingsStorage SettingsStorage
     * @param logger Logger
     */
    @Inject
    public DisableShareListFeature(@NotNull SettingsStorage settingsStorage, @NotNull RestrictionPolicy restrictionPolicy, @NotNull Logger logger) {
        super(settingsStorage, createKey("DisableShareList"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() throws FeatureException {
        return !restrictionPolicy.isShareListAllowed();
    }

    @Override
    protected void setFeatureState(boolean isEnable) throws FeatureException {
        // The setter and getter negate symmetrically, so a value written reads back unchanged.
        restrictionPolicy.allowShareList(!isEnable);
    }
}

/*
 * Presents the restriction policy's user mobile data limit permission as a feature keyed
 * "DisableUserMobileDataLimit". The value is inverted in both methods, so an enabled feature means
 * that permission is withdrawn.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restriction;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableUserMobileDataLimitFeature extends BaseFeature {

    @NotNull
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableUserMobileDataLimitFeature(@NotNull final SettingsStorage settingsStorage,
            @NotNull final RestrictionPolicy restrictionPolicy, @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableUserMobileDataLimit"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() throws FeatureException {
        return !restrictionPolicy.isUserMobileDataLimitAllowed();
    }

    /**
     * For example, setFeatureState(true) calls allowUserMobileDataLimit(false). getFeatureState
     * then negates isUserMobileDataLimitAllowed to report true for as long as the policy keeps
     * that value.
     */
    @Override
    protected void setFeatureState(final boolean isEnabled) throws FeatureException {
        restrictionPolicy.allowUserMobileDataLimit(!isEnabled);
    }
}

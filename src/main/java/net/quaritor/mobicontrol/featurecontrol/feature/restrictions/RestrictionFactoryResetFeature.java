/*
 * Blocks or allows factory reset through RestrictionPolicy under the DisableFactoryReset key. The
 * flag is the inverse of the policy's allowed state.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restrictions;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Restrictions policy implementation of Factory Reset restrictions.
 */
public class RestrictionFactoryResetFeature extends BaseFeature {
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public RestrictionFactoryResetFeature(@NotNull final RestrictionPolicy restrictionPolicy, @NotNull final SettingsStorage storage, @NotNull final Logger logger) {
        super(storage, createKey("DisableFactoryReset"), logger);

        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        // Reset allowed reads as false. setFeatureState(true) passes false to allowFactoryReset,
        // and the next read returns true.
        return !restrictionPolicy.isFactoryResetAllowed();
    }

    @Override
    protected void setFeatureState(final boolean enabled) {
        // false forbids reset, and true allows it again.
        restrictionPolicy.allowFactoryReset(!enabled);
    }
}

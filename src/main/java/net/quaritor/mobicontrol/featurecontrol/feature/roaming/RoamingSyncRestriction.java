/*
 * Exposes "DisableRoamingSyncing" over a RoamingSyncPolicy, inverting the policy's enabled flag so
 * the feature state is true when the policy reports itself not enabled. The policy's
 * enforceEnabled runs during construction, before any state is read or set.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.roaming;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.featurecontrol.policies.RoamingSyncPolicy;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

@Singleton
public class RoamingSyncRestriction extends BaseFeature {
    
    private final RoamingSyncPolicy syncPolicy;
    
    @Inject
    public RoamingSyncRestriction(@NotNull final RoamingSyncPolicy syncPolicy,
                                  @NotNull final SettingsStorage settingsStorage,
                                  @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableRoamingSyncing"), logger);
        this.syncPolicy = syncPolicy;
        // Called after the field is assigned and before the object is returned, so it runs once
        // per instance; with @Singleton that is once per injector.
        this.syncPolicy.enforceEnabled();
    }

    @Override
    public boolean getFeatureState() {
        return !syncPolicy.isPolicyEnabled();
    }

    @Override
    public void setFeatureState(final boolean enable) throws FeatureException {
        syncPolicy.setFeatureEnabled(!enable);
    }
}

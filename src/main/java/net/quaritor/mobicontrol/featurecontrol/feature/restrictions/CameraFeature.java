/*
 * Controls the camera through the injected CameraPolicy under the DisableCamera key. The feature
 * flag is the inverse of the policy's enabled state.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restrictions;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.featurecontrol.policies.CameraPolicy;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

@Singleton
public class CameraFeature extends BaseFeature {

    private final CameraPolicy policies;

    @Inject
    public CameraFeature(@NotNull final CameraPolicy policy, @NotNull final SettingsStorage storage, @NotNull final Logger logger) {
        super(storage, createKey("DisableCamera"), logger);
        policies = policy;
        // enforceEnabled runs once at construction, before any state is read or set through this
        // feature.
        policies.enforceEnabled();
    }

    @Override
    public boolean getFeatureState() {
        // Reading and writing both negate. setFeatureState(true) passes false to
        // setFeatureEnabled, and getFeatureState then returns true when isPolicyEnabled reports
        // false.
        return !policies.isPolicyEnabled();
    }

    @Override
    public void setFeatureState(final boolean enabled) throws FeatureException {
        policies.setFeatureEnabled(!enabled);
    }
}

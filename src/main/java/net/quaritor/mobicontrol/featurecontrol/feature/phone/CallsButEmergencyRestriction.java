/*
 * Exposes "DisableCallsButEmergency" over the phone restriction policy's emergency-call-only mode.
 * Unlike the sibling features, no inversion is needed, since the policy flag already means
 * restricted.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.phone;

import android.app.enterprise.PhoneRestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class CallsButEmergencyRestriction extends BaseFeature {

    @NotNull
    private final PhoneRestrictionPolicy phonePolicy;

    @Inject
    public CallsButEmergencyRestriction(
            @NotNull final SettingsStorage settingsStorage,
            @NotNull final PhoneRestrictionPolicy phonePolicy,
            @NotNull final Logger logger) {
        super(settingsStorage, BaseFeature.createKey("DisableCallsButEmergency"), logger);
        this.phonePolicy = phonePolicy;
    }

    @Override
    public boolean getFeatureState() throws FeatureException {
        // The feature state is the emergency-only flag as-is: true means only emergency calls may
        // be placed.
        return phonePolicy.getEmergencyCallOnly(false);
    }

    @Override
    protected void setFeatureState(final boolean disable) throws FeatureException {
        // Passing disable straight through turns emergency-only mode on when the restriction is
        // enabled.
        phonePolicy.setEmergencyCallOnly(disable);
    }
}

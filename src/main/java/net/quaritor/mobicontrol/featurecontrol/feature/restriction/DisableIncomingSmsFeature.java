/*
 * Exposes the phone restriction policy's incoming SMS permission as a feature keyed
 * "DisableIncomingSms", inverted so that true means incoming SMS is disallowed.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restriction;

import android.app.enterprise.PhoneRestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableIncomingSmsFeature extends BaseFeature {
    private final PhoneRestrictionPolicy phoneRestrictionPolicy;

    @Inject
    public DisableIncomingSmsFeature(
            final @NotNull PhoneRestrictionPolicy phoneRestrictionPolicy,
            final @NotNull SettingsStorage settingsStorage,
            final @NotNull Logger logger) {
        super(settingsStorage, createKey("DisableIncomingSms"), logger);
        this.phoneRestrictionPolicy = phoneRestrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        // A false from isIncomingSmsAllowed becomes a true feature state, meaning the restriction
        // is in force.
        return !phoneRestrictionPolicy.isIncomingSmsAllowed();
    }

    @Override
    protected void setFeatureState(final boolean isEnabled) {
        // With isEnabled true the call receives false. A false return from the policy is logged as
        // a warning and otherwise ignored, so callers see no error.
        if (phoneRestrictionPolicy.allowIncomingSms(!isEnabled)) {
            getLogger().debug("[DFC][SamsungDisableIncomingSms][setFeatureState] Applied");
        } else {
            getLogger().warning("[DFC][SamsungDisableIncomingSms][setFeatureState] Failed");
        }
    }
}

/*
 * Exposes the phone restriction policy's outgoing SMS permission as a feature keyed
 * "DisableOutgoingSms", negating the allowance so that the feature is true while sending is
 * disallowed.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restriction;

import android.app.enterprise.PhoneRestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableOutgoingSmsFeature extends BaseFeature {
    private final PhoneRestrictionPolicy phoneRestrictionPolicy;

    @Inject
    public DisableOutgoingSmsFeature(
            final @NotNull PhoneRestrictionPolicy phoneRestrictionPolicy,
            final @NotNull SettingsStorage settingsStorage,
            final @NotNull Logger logger) {
        // LgDisableOutgoingSmsFeature passes the same "DisableOutgoingSms" string to createKey, so
        // renaming it here alone would make the two keys differ.
        super(settingsStorage, createKey("DisableOutgoingSms"), logger);
        this.phoneRestrictionPolicy = phoneRestrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !phoneRestrictionPolicy.isOutgoingSmsAllowed();
    }

    @Override
    protected void setFeatureState(final boolean isEnabled) {
        // Enabling passes false to allowOutgoingSms; the boolean reply only selects the debug or
        // warning log entry.
        if (phoneRestrictionPolicy.allowOutgoingSms(!isEnabled)) {
            getLogger().debug("[DFC][SamsungDisableIncomingSms][setFeatureState] Applied");
        } else {
            getLogger().warning("[DFC][SamsungDisableIncomingSms][setFeatureState] Failed");
        }
    }
}

/*
 * Drives the phone restriction policy's outgoing MMS permission through a feature keyed
 * "DisableOutgoingMms". The flag is inverted in both directions, so an enabled feature means
 * outgoing MMS is disallowed.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restriction;

import android.app.enterprise.PhoneRestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableOutgoingMmsFeature extends BaseFeature {
    private final PhoneRestrictionPolicy phoneRestrictionPolicy;

    @Inject
    public DisableOutgoingMmsFeature(
            final @NotNull PhoneRestrictionPolicy phoneRestrictionPolicy,
            final @NotNull SettingsStorage settingsStorage,
            final @NotNull Logger logger) {
        super(settingsStorage, createKey("DisableOutgoingMms"), logger);
        this.phoneRestrictionPolicy = phoneRestrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !phoneRestrictionPolicy.isOutgoingMmsAllowed();
    }

    @Override
    protected void setFeatureState(final boolean isEnabled) {
        // isEnabled false sends true, allowing outgoing MMS again. The policy's boolean result
        // decides between the debug and warning log lines, and a failure is not passed on to the
        // caller.
        if (phoneRestrictionPolicy.allowOutgoingMms(!isEnabled)) {
            getLogger().debug("[DFC][SamsungDisableOutgoingMms][setFeatureState] Applied");
        } else {
            getLogger().warning("[DFC][SamsungDisableOutgoingMms][setFeatureState] Failed");
        }
    }
}

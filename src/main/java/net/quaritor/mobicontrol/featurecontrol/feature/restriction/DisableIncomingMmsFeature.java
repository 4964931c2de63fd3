/*
 * Maps the phone restriction policy's incoming MMS permission onto a feature keyed
 * "DisableIncomingMms". Enabling the feature disallows incoming MMS, and reading it negates the
 * policy's current allowance.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restriction;

import android.app.enterprise.PhoneRestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableIncomingMmsFeature extends BaseFeature {
    private final PhoneRestrictionPolicy phoneRestrictionPolicy;

    @Inject
    public DisableIncomingMmsFeature(
            final @NotNull PhoneRestrictionPolicy phoneRestrictionPolicy,
            final @NotNull SettingsStorage settingsStorage,
            final @NotNull Logger logger) {
        super(settingsStorage, createKey("DisableIncomingMms"), logger);
        this.phoneRestrictionPolicy = phoneRestrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !phoneRestrictionPolicy.isIncomingMmsAllowed();
    }

    /**
     * The write hands !isEnabled to allowIncomingMms and uses its boolean result only to pick a
     * debug message on success or a warning on failure. The method itself returns normally either
     * way.
     */
    @Override
    protected void setFeatureState(final boolean isEnabled) {
        if (phoneRestrictionPolicy.allowIncomingMms(!isEnabled)) {
            getLogger().debug("[DFC][SamsungDisableIncomingMms][setFeatureState] Applied");
        } else {
            getLogger().warning("[DFC][SamsungDisableIncomingMms][setFeatureState] Failed");
        }
    }
}

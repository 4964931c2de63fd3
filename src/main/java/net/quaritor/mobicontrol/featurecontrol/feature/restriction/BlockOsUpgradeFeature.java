/*
 * Exposes the device restriction policy's over-the-air upgrade permission as an on/off feature
 * stored under the "BlockOsUpgrade" key. The value is inverted, so enabled means upgrades are not
 * allowed.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restriction;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class BlockOsUpgradeFeature extends BaseFeature {
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public BlockOsUpgradeFeature(@NotNull final RestrictionPolicy restrictionPolicy, @NotNull final SettingsStorage settingsStorage, @NotNull final Logger logger) {
        super(settingsStorage, createKey("BlockOsUpgrade"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !restrictionPolicy.isOTAUpgradeAllowed();
    }

    @Override
    protected void setFeatureState(final boolean isEnabled) {
        // For example, isEnabled true sends false to allowOTAUpgrade. The call's boolean result
        // only chooses between a debug and a warning log entry, and no exception follows a
        // failure.
        if (restrictionPolicy.allowOTAUpgrade(!isEnabled)) {
            getLogger().debug("[DisableOtaUpdateFeature][setFeatureState] Applied new OTA policy");
        } else {
            getLogger().warning("[DisableOtaUpdateFeature][setFeatureState] Failed to apply new OTA policy");
        }
    }
}

/*
 * Turns the restriction policy's clipboard sharing permission into a feature keyed
 * "DisableClipboardSharing". Both directions negate the value, so the feature reads true while
 * sharing is disallowed, and setting it true disallows sharing.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restriction;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class DisableClipboardSharingFeature extends BaseFeature {

    @NotNull
    private final RestrictionPolicy restrictionPolicy;

    /**
     * The policy stored here is the only state the two overrides share. The superclass gets the
     * settings storage, the key and the logger.
     */
    @Inject
    DisableClipboardSharingFeature(final @NotNull SettingsStorage settingsStorage, final @NotNull RestrictionPolicy restrictionPolicy, final @NotNull Logger logger) {
        super(settingsStorage, createKey("DisableClipboardSharing"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() throws FeatureException {
        return !restrictionPolicy.isClipboardShareAllowed();
    }

    @Override
    protected void setFeatureState(final boolean isEnabled) throws FeatureException {
        restrictionPolicy.allowClipboardShare(!isEnabled);
    }
}

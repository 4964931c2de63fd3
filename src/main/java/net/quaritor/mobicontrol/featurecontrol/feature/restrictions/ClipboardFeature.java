/*
 * Turns clipboard access off or on through RestrictionPolicy under the DisableClipboard key. The
 * feature flag is the negation of the policy's clipboard-allowed state.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restrictions;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Enterprise feature which toggles clipboard.
 */
public class ClipboardFeature extends BaseFeature {
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public ClipboardFeature(final SettingsStorage storage, final RestrictionPolicy policy, final Logger logger) {
        super(storage, createKey("DisableClipboard"), logger);
        this.restrictionPolicy = policy;
    }

    @Override
    public boolean getFeatureState() {
        // false is passed as the argument to isClipboardAllowed. A policy answer of true gives
        // false, meaning the restriction is off.
        return !restrictionPolicy.isClipboardAllowed(false);
    }

    @Override
    protected void setFeatureState(final boolean enabled) {
        // true disables the clipboard, and false enables it.
        this.restrictionPolicy.setClipboardEnabled(!enabled);
    }
}

/*
 * Maps the restriction policy's USB media player availability onto a feature flag stored under the
 * DisableKies key: turning the feature on makes the USB media player unavailable, and reading it
 * returns the negated availability.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restriction2;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;

public class DisableKiesFeature extends BaseFeature {
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableKiesFeature(SettingsStorage settingsStorage,
                              RestrictionPolicy restrictionPolicy,
                              Logger logger) {
        super(settingsStorage, createKey("DisableKies"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !restrictionPolicy.isUsbMediaPlayerAvailable(false);
    }

    @Override
    protected void setFeatureState(boolean featureState) {
        // Passing the negation keeps setter and getter in agreement: setting true stores
        // availability false, which the getter reads back as true.
        restrictionPolicy.setUsbMediaPlayerAvailability(!featureState);
    }
}

/*
 * Exposes the restriction policy's SD card state as a feature flag under the DisableSDCard key:
 * reading negates isSdCardEnabled and writing passes the negated flag to setSdCardState, so a true
 * state means the card is turned off.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restriction2;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * This feature restricts sd card via RestrictionPolicy
 */
public class DisableSdCardFeature extends BaseFeature {
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public DisableSdCardFeature(SettingsStorage settingsStorage,
                                RestrictionPolicy restrictionPolicy,
                                Logger logger) {
        super(settingsStorage, createKey("DisableSDCard"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !restrictionPolicy.isSdCardEnabled();
    }

    @Override
    protected void setFeatureState(boolean featureState) {
        // Setting true disables the SD card and setting false re-enables it, matching the negated
        // read in getFeatureState.
        restrictionPolicy.setSdCardState(!featureState);
    }
}

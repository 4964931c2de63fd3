/*
 * Switches availability of the USB media player through RestrictionPolicy under the
 * DisableUSBMediaPlayer key. The feature flag is the inverse of the policy's availability.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restrictions;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Enterprise feature to disable USB Media Player.
 */
public class UsbMediaPlayerFeature extends BaseFeature {
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public UsbMediaPlayerFeature(SettingsStorage storage, RestrictionPolicy policy, Logger logger) {
        super(storage, createKey("DisableUSBMediaPlayer"), logger);
        this.restrictionPolicy = policy;
    }

    @Override
    public boolean getFeatureState() {
        // false is passed as the argument to isUsbMediaPlayerAvailable. Available reads as false,
        // and setFeatureState(true) passes false to setUsbMediaPlayerAvailability.
        return !restrictionPolicy.isUsbMediaPlayerAvailable(false);
    }

    @Override
    protected void setFeatureState(final boolean enabled) {
        restrictionPolicy.setUsbMediaPlayerAvailability(!enabled);
    }
}

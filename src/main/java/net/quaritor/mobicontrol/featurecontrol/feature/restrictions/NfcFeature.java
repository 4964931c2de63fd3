/*
 * Turns NFC off or on through RestrictionPolicy under the DisableNFC key. The feature flag is the
 * inverse of the policy's NFC state.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restrictions;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;

public class NfcFeature extends BaseFeature {

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public NfcFeature(SettingsStorage storage, RestrictionPolicy policy, Logger logger) {
        super(storage, createKey("DisableNFC"), logger);
        this.restrictionPolicy = policy;
    }

    @Override
    public boolean getFeatureState() {
        // NFC enabled reads as false. Setting true passes false to setEnableNFC.
        return !restrictionPolicy.isNFCEnabled();
    }

    @Override
    protected void setFeatureState(boolean enabled) {
        restrictionPolicy.setEnableNFC(!enabled);
    }
}

/*
 * Exposes the "DisableBTDesktopConnectivity" setting to BaseFeature as a boolean that is the
 * inverse of the policy's desktop-connectivity flag, so true means desktop connections over
 * Bluetooth are turned off.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.bluetooth;

import android.app.enterprise.BluetoothPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class BtDesktopConnectivityFeature extends BaseFeature {

    private final BluetoothPolicy bluetoothPolicy;

    @Inject
    public BtDesktopConnectivityFeature(final SettingsStorage settings, final BluetoothPolicy bluetoothPolicy, final Logger logger) {
        super(settings, createKey("DisableBTDesktopConnectivity"), logger);
        this.bluetoothPolicy = bluetoothPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !bluetoothPolicy.isDesktopConnectivityEnabled();
    }

    @Override
    protected void setFeatureState(final boolean state) {
        // True from BaseFeature turns desktop connectivity off and false turns it back on,
        // matching the negation in getFeatureState.
        bluetoothPolicy.setDesktopConnectivityState(!state);
    }
}

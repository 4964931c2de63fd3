/*
 * Maps the "DisableBTPairing" setting onto the enterprise Bluetooth policy. BaseFeature sees a
 * boolean that is the inverse of the policy's pairing flag, so true means pairing is turned off.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.bluetooth;

import android.app.enterprise.BluetoothPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class BtPairingFeature extends BaseFeature {

    private final BluetoothPolicy bluetoothPolicy;

    @Inject
    public BtPairingFeature(final SettingsStorage settings, final BluetoothPolicy bluetoothPolicy, final Logger logger) {
        super(settings, createKey("DisableBTPairing"), logger);
        this.bluetoothPolicy = bluetoothPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !bluetoothPolicy.isPairingEnabled();
    }

    @Override
    protected void setFeatureState(final boolean state) {
        // Negating state keeps this symmetric with getFeatureState.
        bluetoothPolicy.setPairingState(!state);
    }

}

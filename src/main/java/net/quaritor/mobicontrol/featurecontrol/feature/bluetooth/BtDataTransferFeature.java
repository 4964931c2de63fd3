/*
 * Maps the "DisableBTDataTransfer" setting onto the enterprise Bluetooth policy. BaseFeature reads
 * and writes it as a boolean that is the inverse of the policy's allow flag, so true means data
 * transfer is blocked.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.bluetooth;

import android.app.enterprise.BluetoothPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class BtDataTransferFeature extends BaseFeature {

    private final BluetoothPolicy bluetoothPolicy;

    @Inject
    public BtDataTransferFeature(final SettingsStorage settings, final BluetoothPolicy bluetoothPolicy, final Logger logger) {
        super(settings, createKey("DisableBTDataTransfer"), logger);
        this.bluetoothPolicy = bluetoothPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !bluetoothPolicy.getAllowBluetoothDataTransfer();
    }

    @Override
    protected void setFeatureState(final boolean state) {
        // Negating here mirrors getFeatureState, so a state that is written reads back unchanged.
        bluetoothPolicy.setAllowBluetoothDataTransfer(!state);
    }
}

/*
 * Maps the "DisableBTOutgoingCalls" setting onto the enterprise Bluetooth policy. BaseFeature
 * reads and writes it as a boolean that is the inverse of the policy's outgoing-calls permission,
 * so true means calls are blocked.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.bluetooth;

import android.app.enterprise.BluetoothPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class BtOutgoingCallsFeature extends BaseFeature {

    private final BluetoothPolicy bluetoothPolicy;

    @Inject
    public BtOutgoingCallsFeature(final SettingsStorage settings, final BluetoothPolicy bluetoothPolicy, final Logger logger) {
        super(settings, createKey("DisableBTOutgoingCalls"), logger);
        this.bluetoothPolicy = bluetoothPolicy;
    }

    @Override
    public boolean getFeatureState() {
        return !bluetoothPolicy.isOutgoingCallsAllowed();
    }

    @Override
    protected void setFeatureState(final boolean state) {
        // The negation mirrors getFeatureState, so a written state reads back unchanged.
        bluetoothPolicy.allowOutgoingCalls(!state);
    }
}

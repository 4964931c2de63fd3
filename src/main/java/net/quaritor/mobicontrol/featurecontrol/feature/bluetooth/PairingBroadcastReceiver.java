/*
 * Routes bond-state and pairing-request broadcasts to an Enterprise22DisableBtPairingFeature. Each
 * one is passed on only while that feature's state reads true, and every matching intent is logged
 * under the feature's tag.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.BroadcastReceiver.BroadcastReceiverWrapper;

/**
 * Receives bluetooth device pairing and bonding requests.
 */
class PairingBroadcastReceiver extends BroadcastReceiverWrapper {
    final Enterprise22DisableBtPairingFeature feature;

    PairingBroadcastReceiver(final Enterprise22DisableBtPairingFeature feature) {
        this.feature = feature;
    }

    @Override
    public void onProcess(final Context context, final Intent intent) {

        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
           feature.getLogger().debugFormat("[%s] @pairingBroadcastReceiver, intent=%s", "Enterprise22DisableBtPairingFeature", intent);
            // getFeatureState is read on each broadcast, so a change to the restriction takes
            // effect without re-registering the receiver.
            if (feature.getFeatureState()) {
                feature.onBondStateChanged(intent);
            }
        } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(intent.getAction())) {
            feature.getLogger().debugFormat("[%s] @pairingBroadcastReceiver, intent=%s", "Enterprise22DisableBtPairingFeature", intent);
            if (feature.getFeatureState()) {
                feature.onPairingRequest(intent);
            }
        }
    }
}

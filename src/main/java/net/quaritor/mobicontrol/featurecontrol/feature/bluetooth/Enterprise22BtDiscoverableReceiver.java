/*
 * Undoes discoverability changes that conflict with the restriction recorded in
 * Enterprise22BtDiscoverableFeature. Each broadcast is reduced to a timeout and a scan mode: a
 * discoverable request takes its scan mode from the adapter, and a scan-mode change takes its
 * timeout from the adapter. handleDiscoveryPolicyRestriction then either forces connectable mode
 * or resets the timeout through the feature, and shows a throttled toast.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.util.Preconditions2;

/**
 * Receives discovery intents.
 */
public final class Enterprise22BtDiscoverableReceiver extends BroadcastReceiver {

    private static final String TAG = Enterprise22BtDiscoverableReceiver.class.getSimpleName();
    /**
     * Supplies the mode, adapter, original timeout, toaster and setScanMode; the receiver keeps no
     * state of its own.
     */
    private final Enterprise22BtDiscoverableFeature btDiscoverableFeature;

    /**
     * @param btDiscoverableFeature Parent feature class for the receiver
     */
    public Enterprise22BtDiscoverableReceiver(final Enterprise22BtDiscoverableFeature btDiscoverableFeature) {
        Preconditions2.checkNotNull(btDiscoverableFeature, "btDiscoverableFeature parameter can't be null.");
        this.btDiscoverableFeature = btDiscoverableFeature;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Broadcasts are ignored while no restriction is recorded, which also keeps the
        // checkArgument below from failing.
        if (btDiscoverableFeature.getDiscoverableMode() != BtDiscoverableMode.DISCOVERABLE_ALWAYS) {
            if (BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE.equals(intent.getAction())) {
                // A request without a duration extra reads as 0 here, which limited mode handles
                // the same as a zero adapter timeout.
                final int duration = intent.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0);
                btDiscoverableFeature.getDiscoveryLogger().debugFormat("[%s] handleDiscoveryIntent, intent=%s, duration=%s", TAG, intent, duration);
                handleDiscoveryPolicyRestriction(duration, btDiscoverableFeature.getBluetoothAdapter().getScanMode());
            } else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(intent.getAction())) {
                final int scanMode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.SCAN_MODE_NONE);
                final int previousScanMode = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_SCAN_MODE, BluetoothAdapter.SCAN_MODE_NONE);
                btDiscoverableFeature.getDiscoveryLogger().debugFormat("[%s] handleDiscoveryIntent, intent=%s, cur=%s, old=%s", TAG, intent, scanMode,
                        previousScanMode);
                handleDiscoveryPolicyRestriction((int) btDiscoverableFeature.getBluetoothAdapter().getDiscoverableTimeout().getSeconds(), scanMode);
            }
        }
    }

    private void handleDiscoveryPolicyRestriction(final int discoverableDuration, final int scanMode) {
        Preconditions2.checkArgument(btDiscoverableFeature.getDiscoverableMode() != BtDiscoverableMode.DISCOVERABLE_ALWAYS, "Feature cannot be discoverable always");
        // Disabled mode acts only when the scan mode is discoverable, and limited mode acts only
        // when the duration is 0. For example, a duration of 300 in limited mode is left alone.
        if (btDiscoverableFeature.getDiscoverableMode() == BtDiscoverableMode.DISCOVERABLE_DISABLED && scanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            enforceDisabledFeature();
        } else if (discoverableDuration == 0 && btDiscoverableFeature.getDiscoverableMode() == BtDiscoverableMode.DISCOVERABLE_LIMITED) {
            enforceLimitedFeature(scanMode);
        }
    }

    private void enforceLimitedFeature(final int scanMode) {
        if (scanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            // A discoverable adapter is dropped to connectable, with the original timeout written
            // first.
            btDiscoverableFeature.setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE, btDiscoverableFeature.getOriginalTimeout());
        } else {
            // Otherwise only the timeout is reset, so it is no longer 0 the next time the adapter
            // becomes discoverable.
            btDiscoverableFeature.getBluetoothAdapter().setDiscoverableTimeout(java.time.Duration.ofSeconds(btDiscoverableFeature.getOriginalTimeout()));
        }
        btDiscoverableFeature.getFeatureChangeNotifier().show(btDiscoverableFeature.getToastText());
    }

    private void enforceDisabledFeature() {
        // A duration of -1 leaves the timeout untouched and only forces connectable mode.
        btDiscoverableFeature.setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE, -1);
        btDiscoverableFeature.getFeatureChangeNotifier().show(btDiscoverableFeature.getToastText());
    }
}

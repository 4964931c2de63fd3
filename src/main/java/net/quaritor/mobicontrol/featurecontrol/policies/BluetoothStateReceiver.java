package net.quaritor.mobicontrol.featurecontrol.policies;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.BroadcastReceiver.BroadcastReceiverWrapper;

/**
 * Re-applies the Bluetooth policy when the radio settles on or off, using the policy passed in at
 * construction.
 */
class BluetoothStateReceiver extends BroadcastReceiverWrapper {
    BluetoothStateReceiver(BluetoothPolicy2 bluetoothPolicy) {
        super();
        policy = bluetoothPolicy;
    }

    @Override
    public void onProcess(Context context, Intent i) {
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(i.getAction())) {
            // EXTRA_STATE missing falls back to 0, which matches neither enforcement state below,
            // so a malformed broadcast is only logged.
            int curState = i.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            int prevState = i.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, 0);
            policy.getLogger().infoFormat("Bluetooth state changed, current BT state=%s, previous BT state=%s",
                    new Object[]{
                            BluetoothPolicy2.stateName(curState), BluetoothPolicy2.stateName(prevState)
                    });
            // 12 and 10 are BluetoothAdapter.STATE_ON and STATE_OFF; transitional TURNING states
            // are ignored so enforcement runs once per settled change.
            if (curState == 12 || curState == 10) {
                policy.enforceRadioOnConflict(context, policy.paramInfo);
            }
        }
    }

    /**
     * Read on every broadcast for its logger and its paramInfo.
     */
    final BluetoothPolicy2 policy;
}

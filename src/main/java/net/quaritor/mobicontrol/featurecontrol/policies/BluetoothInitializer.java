/*
 * Runs on the owner's handler to look up the default Bluetooth adapter and store it in
 * owner.adapter. Only when an adapter exists does it register owner.stateReceiver for adapter
 * state change broadcasts.
 */
package net.quaritor.mobicontrol.featurecontrol.policies;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;

class BluetoothInitializer implements Runnable {
    
    BluetoothInitializer(BluetoothPolicy2 owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    final BluetoothPolicy2 owner;
    final Context context;
    
    @Override
    public void run() {
        owner.adapter = BluetoothAdapter.getDefaultAdapter();
        if ( owner.adapter != null ) {
            context.registerReceiver(owner.stateReceiver, 
            		new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
    }

}

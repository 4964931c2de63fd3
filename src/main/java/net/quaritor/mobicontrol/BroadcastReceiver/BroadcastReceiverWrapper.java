/*
 * Base Android receiver that sends each broadcast to onProcess and catches any Exception the
 * subclass throws. The exception is logged through Log.wtf under tag "agent", so it does not
 * escape onReceive.
 */
package net.quaritor.mobicontrol.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class BroadcastReceiverWrapper extends BroadcastReceiver implements BroadcastProcessor {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            onProcess(context, intent);
        } catch (Exception e) {
            Log.wtf("agent", e);
        }
    }

    @Override
    public abstract void onProcess(Context context, Intent intent);
}

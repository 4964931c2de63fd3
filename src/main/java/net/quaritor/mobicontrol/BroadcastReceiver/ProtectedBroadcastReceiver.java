package net.quaritor.mobicontrol.BroadcastReceiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import net.quaritor.mobicontrol.BaseApplication;

/**
 * Base class for broadcast receivers that only handle broadcasts once the injector is available
 */
public abstract class ProtectedBroadcastReceiver extends BroadcastReceiverWrapper {

    /**
     * Broadcasts arriving before the injector exists are logged and dropped, so subclasses can
     * rely on injection inside onProcess.
     */
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (BaseApplication.hasInjector()) {
            super.onReceive(context, intent);
        } else {
            Log.e("agent", "not ready to handle broadcast intent " + intent);
        }
    }
}

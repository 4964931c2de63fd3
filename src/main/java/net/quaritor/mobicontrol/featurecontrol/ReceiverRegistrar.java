package net.quaritor.mobicontrol.featurecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import org.jetbrains.annotations.NotNull;

/**
 * Registers one broadcast receiver of a feature at a time and unregisters it again; registering
 * while a receiver is registered does nothing.
 */
public class ReceiverRegistrar {
    private final Context context;
    private BroadcastReceiver registered;

    public ReceiverRegistrar(@NotNull final Context context) {
        this.context = context;
    }

    public synchronized void register(@NotNull final BroadcastReceiver receiver, @NotNull final String... actions) {
        final IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        register(receiver, filter);
    }

    public synchronized void register(@NotNull final BroadcastReceiver receiver, @NotNull final IntentFilter... filters) {
        // A second register while a receiver is held is ignored, even for a different receiver, so
        // unregister always drops the receiver registered first.
        if (registered == null) {
            for (IntentFilter filter : filters) {
                // The same receiver is registered once per filter; the single unregisterReceiver
                // call below removes all of those registrations.
                context.registerReceiver(receiver, filter);
            }
            registered = receiver;
        }
    }

    public synchronized void unregister() {
        if (registered != null) {
            context.unregisterReceiver(registered);
            registered = null;
        }
    }
}

/*
 * Turns message-bus deliveries into broadcast handling. receive takes the Intent stored under
 * "broadcast_message" in the message's data bundle and hands it to the subclass's onProcess,
 * together with the context given at construction.
 */
package net.quaritor.mobicontrol.BroadcastReceiver;

import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageListener;

public abstract class BaseBroadcastListener implements MessageListener {
    private final Context context;

    protected BaseBroadcastListener(final Context context) {
        super();
        this.context = context;
    }

    @Override
    public void receive(final Message2 message) throws MessageDeliveryException {
        final Intent intent = (Intent) message.getData().getParcelable("broadcast_message");
        // If a message has no Intent under that key, it is dropped without any log or exception.
        if (intent != null) {
            onProcess(context, intent);
        }
    }

    protected abstract void onProcess(Context context, Intent intent);
}

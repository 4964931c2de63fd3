/*
 * Factory for the two ways a message can be handed to a list of listeners. Both call each listener
 * in list order on the caller's thread. The synchronous strategy lets the first
 * MessageDeliveryException stop delivery and propagate to the caller. The asynchronous strategy
 * logs each such failure and goes on to the remaining listeners.
 */
package net.quaritor.mobicontrol.messagebus;

import android.util.Log;

import java.util.List;

public final class DeliveryStrategies {

    private DeliveryStrategies() {
    }

    public static DeliveryStrategy synchronous() {
        return new DeliveryStrategy() {
            @Override
            public void deliver(final Message2 message, final List<MessageListener> listeners) throws MessageDeliveryException {
                for (MessageListener messageListener : listeners) {
                    messageListener.receive(message);
                }
            }
        };
    }

    public static DeliveryStrategy asynchronous() {
        return new DeliveryStrategy() {
            @Override
            public void deliver(final Message2 message, final List<MessageListener> listeners) {
                for (MessageListener messageListener : listeners) {
                    try {
                        messageListener.receive(message);
                    } catch (MessageDeliveryException ex) {
                        Log.w("soti", ex.getMessage());
                    }
                }
            }
        };
    }
}

/*
 * A pluggable policy for delivering one message to a list of listeners.
 */
package net.quaritor.mobicontrol.messagebus;

import java.util.List;

public interface DeliveryStrategy {
    void deliver(Message2 message, List<MessageListener> listeners) throws MessageDeliveryException;
}

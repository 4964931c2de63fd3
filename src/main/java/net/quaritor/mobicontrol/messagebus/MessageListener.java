/*
 * Receiver of bus messages; it may fail with MessageDeliveryException.
 */
package net.quaritor.mobicontrol.messagebus;

public interface MessageListener {
    void receive(Message2 message) throws MessageDeliveryException;
}

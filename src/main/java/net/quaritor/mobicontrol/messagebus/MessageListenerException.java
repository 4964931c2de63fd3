package net.quaritor.mobicontrol.messagebus;

/**
 * A delivery failure raised by a listener itself.
 */
public class MessageListenerException extends MessageDeliveryException {
    /**
     * The listener's own throwable is kept as the cause.
     */
    public MessageListenerException(final Throwable cause) {
        super(cause);
    }
}

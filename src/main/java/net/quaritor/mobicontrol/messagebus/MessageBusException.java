package net.quaritor.mobicontrol.messagebus;

/**
 * Failure raised by message bus operations, such as a send to a bus that no longer accepts
 * messages. Unchecked: most senders do not handle it, a few catch it.
 */
public class MessageBusException extends RuntimeException {

    public MessageBusException(String message) {
        super(message);
    }

    public MessageBusException(Throwable cause) {
        super(cause);
    }

    public MessageBusException(String message, Throwable cause) {
        super(message, cause);
    }
}

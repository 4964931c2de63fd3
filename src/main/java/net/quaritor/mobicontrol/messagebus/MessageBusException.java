package net.quaritor.mobicontrol.messagebus;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Checked failure raised by message bus operations.
 */
public class MessageBusException extends MobiControlException{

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

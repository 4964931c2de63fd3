package net.quaritor.comm;

import java.io.IOException;

import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Preconditions2;

/**
 * Base class for all message handlers.
 */
public abstract class MessageHandler {

    private final Logger logger;
    private final ControllableMessageQueue outgoingConnection;

    /**
     * Constructs a new {@link MessageHandler} object.
     * 
     * @param logger The logger.
     * @param outgoingConnection The outgoing connection.
     */
    MessageHandler(final Logger logger, final ControllableMessageQueue outgoingConnection) {
        // Both checks run before any field is set, so a subclass never sees a half-built base.
        Preconditions2.checkNotNull(logger, "logger parameter can't be null.");
        Preconditions2.checkNotNull(outgoingConnection, "outgoingConnection parameter can't be null.");

        this.logger = logger;
        this.outgoingConnection = outgoingConnection;
    }

    /**
     * Handles passed {@link BinaryMessage} message.
     * 
     * @param message {@link BinaryMessage} message to handle.
     * @throws IOException In case of any exceptions.
     */
    public abstract void handle(BinaryMessage message) throws IOException;

    /**
     * Sends the message.
     * 
     * @param message Message to send.
     * @throws IOException In case of any exceptions.
     */
    protected void send(BinaryMessage message) throws IOException {
        outgoingConnection.send(message);
    }

    /**
     * Resets the message buffer and sends the message if response is expected. Does not send if
     * {@link BinaryMessage#isStandard()} returns {@code false}. Sets response flag if sends the message.
     * 
     * @param message Message to send.
     * @throws IOException In case of any exceptions.
     */
    protected void sendIfRequested(BinaryMessage message) throws IOException {
        // The reply reuses the incoming message object; its payload is replaced with an empty
        // buffer so the request bytes are not echoed back.
        message.resetBuffer();
        // Only standard messages get a reply; for others the buffer is still cleared but nothing
        // is sent.
        if (message.isStandard()) {
            // The response flag is set just before sending, so a message that is not sent keeps
            // its original flag state.
            message.setResponseFlag();
            outgoingConnection.send(message);
        }
    }

    /**
     * Gets the logger.
     * 
     * @return Logger.
     */
    protected Logger getLogger() {
        return logger;
    }
}

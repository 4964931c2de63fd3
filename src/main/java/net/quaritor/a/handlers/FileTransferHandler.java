/*
 * Forwards binary messages to a handler that a MessageHandlerFactory picks for each message.
 */
package net.quaritor.a.handlers;

import java.io.IOException;

import javax.inject.Inject;

import net.quaritor.comm.BinaryMessage;
import net.quaritor.comm.CommException;
import net.quaritor.comm.MessageHandler;
import net.quaritor.comm.MessageHandlerFactory;
import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Intermediate message consumer responsible for passing incoming binary messages to a more appropriately designed message handler.
 */
public class FileTransferHandler extends MessageHandlerBase<BinaryMessage>
{
    /**
     * Chooses the handler for each incoming message; may return null.
     */
    private final MessageHandlerFactory source;

    @Inject
    public FileTransferHandler(ControllableMessageQueue messageQueue, MessageHandlerFactory source, Logger logger)
    {
        super(messageQueue, logger);
        this.source = source;
    }

    @Override
    public void process(BinaryMessage msg) throws CommException
    {
        MessageHandler handler = source.createHandler(msg);
        // With no matching handler the message is dropped, and no response is sent.
        if (handler != null)
        {
            try
            {
                handler.handle(msg);
            } catch (IOException ex)
            {
                // Handler I/O errors surface as CommException, the one exception type process
                // declares.
                throw new CommException(ex);
            }
        }
    }
}

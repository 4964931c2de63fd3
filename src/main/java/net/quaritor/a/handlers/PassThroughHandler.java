package net.quaritor.a.handlers;

import com.google.inject.Inject;

import net.quaritor.comm.BaseMsg;
import net.quaritor.comm.CommException;
import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Message handler that sends every processed message back with the response
 * flag set. Accepts all incoming messages regardless of their type.
 */
public class PassThroughHandler extends MessageHandlerBase<BaseMsg> {
    @Inject
    public PassThroughHandler(ControllableMessageQueue connection, Logger logger) {
        super(connection, logger);
    }

    @Override
    public void process(BaseMsg message) throws CommException {
        sendAsResponse(message);
    }
}

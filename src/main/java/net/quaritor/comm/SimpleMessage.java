package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Message handler that sends the message back when requested, without changing it.
 */
public class SimpleMessage extends MessageHandler
{
	@Inject
	/* package */SimpleMessage(ControllableMessageQueue asyncQueue, Logger logger)
	{
		super(logger, asyncQueue);
	}

	@Override
	public void handle(BinaryMessage message)
			throws IOException
	{
		sendIfRequested(message);
	}
}

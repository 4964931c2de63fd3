package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Like {@link SimpleMessage}, but the message buffer is rewound before the message is sent back.
 */
public class FlushMessage extends MessageHandler
{
	@Inject
	/* package */FlushMessage(ControllableMessageQueue asyncQueue, Logger logger)
	{
		super(logger, asyncQueue);
	}

	@Override
	public void handle(BinaryMessage message)
			throws IOException
	{
		// Rewinding lets the receiver read the buffer from its start instead of from where
		// handling left off.
		message.getBuffer().rewind();
		sendIfRequested(message);
	}
}

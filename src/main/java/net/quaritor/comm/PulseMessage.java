/*
 * Message with an empty body: readBody and writeBody report success without touching the buffer,
 * so the message carries no body bytes.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.logging.Logger;

public final class PulseMessage extends BaseMsg
{
	@Inject
	public PulseMessage(Logger logger)
	{
		super(logger, 3);
	}

	@Override
	public String toString()
	{
		return "CommPulseMsg";
	}

	@Override
	protected boolean readBody(BinaryBuffer buff)
	{
		return true;
	}

	@Override
	protected boolean writeBody(BinaryBuffer buff)
	{
		return true;
	}
}

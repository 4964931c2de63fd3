/*
 * Script message whose body holds a name, a flags int, a timeout and a length-prefixed payload,
 * written and read in that same order.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.logging.Logger;

public class ScriptMessage extends BaseMsg
{
	private static final int VERSION = 1;
	/**
	 * hasScriptFlag tests only this bit of flags.
	 */
	private static final int FLAG_PC = 4;

	private int flags;
	private String scriptName;
	private int timeout;
	private BinaryBuffer payload;

	@Inject
	public ScriptMessage(Logger logger)
	{
		super(logger, 28);
	}

	@Override
	public String toString()
	{
		return "CommScriptMsg";
	}

	public boolean hasScriptFlag()
	{
		return (flags & FLAG_PC) != 0;
	}

	@Override
	protected boolean writeBody(BinaryBuffer buff)
			throws IOException
	{
		buff.writeString(scriptName);
		buff.writeInt(flags);
		buff.writeInt(timeout);
		// Needs payload to be set; in this class only readBody assigns it.
		buff.writeSizedArray(payload.getData());

		return true;
	}

	@Override
	protected boolean readBody(BinaryBuffer buff)
			throws IOException
	{
		scriptName = buff.readString();
		flags = buff.readInt();
		timeout = buff.readInt();
		byte[] array = buff.readByteArray();
		// The payload wraps the whole array that was read, from offset 0 to its length.
		payload = new BinaryBuffer(array, 0, array.length);

		return true;
	}

	public String getScriptName()
	{
		return scriptName;
	}
}

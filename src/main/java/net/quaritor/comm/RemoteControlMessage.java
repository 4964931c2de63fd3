/*
 * Remote-control message of type MSG_TYPE that carries two session strings, a stage counter,
 * several int fields and a flags mask, plus an optional error text and command buffer. writeBody
 * and readBody use the same field order. Both decide the optional parts from the stage and flags
 * they have just handled: the error text appears only at stage 0, and the command buffer only when
 * RCF_PC_COMMANDS is set.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.logging.Logger;

public class RemoteControlMessage extends BaseMsg
{
	public static final int MSG_TYPE = 100;
	private static final int HEADER_SIZE2 = 4;

	private String sessionKey = "";
	private String sessionToken = "";
	private int stage;
	private int timeout;
	private int retryCount;
	private int errorCode;
	private int sequence;
	private int rcFlags;
	private BinaryBuffer pcCommands;

	private String errorMessage = "";

	@Inject
	public RemoteControlMessage(Logger logger)
	{
		super(logger, MSG_TYPE);
		rcFlags = RcFlag.RCF_NONE.getValue();
	}

	public BinaryBuffer getPcCommands()
	{
		return pcCommands;
	}

	public void setPcCommands(BinaryBuffer pcCommands)
	{
		this.pcCommands = pcCommands;
	}

	public void setSequence(int sequence)
	{
		this.sequence = sequence;
	}

	public void setStage(int stage)
	{
		this.stage = stage;
	}

	public void advanceStage()
	{
		stage++;
	}

	public int getRcFlags()
	{
		return rcFlags;
	}

	public boolean hasFlag(RcFlag flag)
	{
		// Every bit of the given flag must be set; for RCF_NONE, which is 0, the test is always
		// true.
		return (rcFlags & flag.getValue()) == flag.getValue();
	}

	/**
	 * Stage -1 lies outside the count that advanceStage makes, and writeBody omits the error text
	 * at any stage other than 0.
	 */
	public void markFailed()
	{
		stage = -1;
	}

	@Override
	public String toString()
	{
		return "MACommRCMsg(stage=" + stage + ")";
	}

	@Override
	public boolean writeBody(BinaryBuffer buff)
			throws IOException
	{
		// The screen and model info bits are cleared in rcFlags itself before the flags are
		// written, so they never go out even after a read has set them.
		rcFlags &= ~RcFlag.RCF_SCREEN_INFO.getValue();
		rcFlags &= ~RcFlag.RCF_MODEL_INFO.getValue();
		buff.writeString(sessionKey);
		buff.writeString(sessionToken);
		buff.writeInt(stage);
		buff.writeInt(timeout);
		buff.writeInt(retryCount);
		buff.writeInt(errorCode);
		buff.writeInt(sequence);
		buff.writeInt(rcFlags);

		if (stage == 0)
		{
			buff.writeString(errorMessage);
		}

		// The buffer is written only when the flag bit is set and a buffer is attached; with the
		// bit set and no buffer, the flag still goes out but nothing follows it.
		if (hasFlag(RcFlag.RCF_PC_COMMANDS) && getPcCommands() != null)
		{
			buff.writeSizedBuffer(getPcCommands());
		}

		return true;
	}

	@Override
	protected boolean readBody(BinaryBuffer buff)
			throws IOException
	{
		sessionKey = buff.readString();
		sessionToken = buff.readString();
		stage = buff.readInt();
		timeout = buff.readInt();
		retryCount = buff.readInt();
		errorCode = buff.readInt();
		sequence = buff.readInt();
		rcFlags = buff.readInt();

		// Both optional parts are reset before reading, so a reused message does not keep an
		// earlier error text or command buffer.
		errorMessage = "";
		if (stage == 0)
		{
			errorMessage = buff.readString();
		}

		setPcCommands(null);

		if (hasFlag(RcFlag.RCF_PC_COMMANDS))
		{
			setPcCommands(buff.copy());
		}
		return true;
	}

	/**
	 * Writes only the header into a new buffer and returns the byte at offset HEADER_SIZE2, the
	 * fifth byte, or 0 when the header is not longer than that.
	 */
	public byte getStatusByte()
			throws IOException
	{
		BinaryBuffer buff = new BinaryBuffer();
		getHeader().writeTo(buff);
		buff.setPosition(0);
		if (buff.remaining() > HEADER_SIZE2)
		{
			return buff.getData()[HEADER_SIZE2];
		}
		return 0;
	}
}

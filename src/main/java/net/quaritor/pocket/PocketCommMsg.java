/*
 * Encodes and decodes one framed message. A frame holds a 4-byte length covering the whole frame,
 * the marker byte -42, a command byte, a var-int flag word, var-int param1 and param2 only when
 * their flag bits are set, and then the payload. The payload may be deflate-compressed behind its
 * original size, and may be XORed with a key derived from a rotor byte. The flags travel in the
 * frame, so the reader learns from them which parts are present. writeBody and readBody pass the
 * stored tx and rx sequence values in as the rotor.
 */
package net.quaritor.pocket;

import com.google.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;

import net.quaritor.comm.BaseMsg;
import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.comm.util.DataCompressor;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.ByteArrayUtils;

/**
 * Pocket Comm message.
 * <p/>
 * TODO: extract args
 */
public class PocketCommMsg extends BaseMsg {

	private static final byte XOR_KEY = (byte) 0x95;
	/**
	 * Payloads under 80 bytes are never compressed. Larger ones are compressed only when version
	 * is positive and the result is actually smaller.
	 */
	private static final int COMPRESS_THRESHOLD = 80;
	private static final int FLAG_128 = 0x0080;
	private static final int FLAG_8 = 0x0008;
	private static final int FLAG_PARAM1 = 0x0020;
	private static final int FLAG_PARAM2 = 0x0010;
	private static final int FLAG_MASK = 0x0006;
	private static final int FLAG_COMPRESSED = 0x0001;
	private static final int FLAG_PAYLOAD_CRC = 0x0004;
	private static final int FLAG_2 = 0x0002;

	private int txSequence;
	private int rxSequence;

	private int command = PocketCommands.COMMAND_255;
	private int param1;
	private int param2 = 0;
	private int flags;

	/**
	 * Out-of-band buffer to hold message payload.
	 */
	private final BinaryBuffer payload = new BinaryBuffer();

	public PocketCommMsg(final Logger logger) {
		super(logger, -42);
	}

	@Inject
	public PocketCommMsg(final Logger logger, final int cmd, final boolean payloadCrc) {
		this(logger);
		init(cmd, payloadCrc);
	}

	public void setTxSequence(final int sequence) {
		this.txSequence = sequence;
	}

	public void setRxSequence(final int sequence) {
		this.rxSequence = sequence;
	}

	public void sendCommand(final int cmd) {
		setVersion(cmd);
	}

	@SuppressWarnings({"checkstyle:magicnumber"})
	public static int peekSize(final byte[] buffer, final int offset, final int dataLen) {
		// Reads the frame length without consuming anything. It needs at least 6 bytes within the
		// buffer and the marker at offset 4, and returns -1 otherwise, for example when too few
		// bytes have arrived.
		if ((offset + dataLen) <= buffer.length && dataLen >= 6 && buffer[offset + 4] == -42) {
			return (int) ByteArrayUtils.readUnsignedInt(buffer, offset, true);
		}
		return -1;
	}

	@Override
	public boolean isStandard() {
		return (flags & FLAG_PAYLOAD_CRC) != 0;
	}

	public int getCommand() {
		return command;
	}

	public int getParam1() {
		return param1;
	}

	public void setParam1(final int param1) {
		this.param1 = param1;
		// A zero param1 clears its flag, so it is left out of the frame and a reader sees 0 after
		// reset.
		if (param1 == 0) {
			flags &= ~FLAG_PARAM1;
		} else {
			flags |= FLAG_PARAM1;
		}
	}

	public int getParam2() {
		return param2;
	}

	public BinaryBuffer getPayload() {
		return payload;
	}

	public void reset() {
		flags = 0;
		command = PocketCommands.COMMAND_255;
		param1 = 0;
		param2 = 0;
		payload.reset();
	}

	public void init(final int cmd, final boolean use_crc) {
		command = cmd;
		param2 = 0;
		param1 = 0;
		flags = use_crc ? FLAG_PAYLOAD_CRC : 0;
	}

	public void clearFlagBits() {
		flags &= ~(FLAG_PARAM1 | FLAG_PARAM2);
	}

	@Override
	public void setResponseFlag() {
		flags &= ~(FLAG_PAYLOAD_CRC | FLAG_PARAM2);
		flags |= FLAG_8;
	}

	public void setParam2(final int value) {
		// setResponseFlag drops the CRC and param2 bits; param2's bit is set again after the value
		// is stored, so the code is always written.
		setResponseFlag();
		param2 = value;
		flags |= FLAG_PARAM2;
	}

	@SuppressWarnings({"checkstyle:magicnumber"})
	public boolean serialize(final BinaryBuffer out, final int version, final byte rotor) throws IOException {
		// Compression and encryption bits left from an earlier decode are dropped and recomputed
		// for this write. Example: flags 0x0025 (param1, CRC, compressed) with rotor 0 and a
		// 50-byte payload go out as 0x0024.
		int flags_out = flags & ~(FLAG_COMPRESSED | FLAG_128 | FLAG_2);

		if (rotor != 0) {
			flags_out |= FLAG_2;
		}

		int originalSize = payload.size();

		byte[] data = null;
		if (version > 0 && originalSize >= COMPRESS_THRESHOLD) {
			data = DataCompressor.compress(payload.getData(), 0, originalSize);
		}

		// The compressed bytes are used only if they are smaller than the original; a null from
		// the compressor keeps the plain payload.
		if (data != null && data.length < originalSize) {
			flags_out |= FLAG_COMPRESSED;
		}

		int start = out.size();

		/*
			Reserve space for payload size.
		*/
		out.writeInt(0);

		// write header, param1, param2
		out.writeUnsignedByte(-42);
		out.writeUnsignedByte(command);
		out.writeVarInt(flags_out);
		if ((flags_out & FLAG_PARAM1) != 0) {
			out.writeVarInt(param1);
		}
		if ((flags_out & FLAG_PARAM2) != 0) {
			out.writeVarInt(param2);
		}

		// write payload
		final int payloadStart = out.size();
		if ((flags_out & FLAG_COMPRESSED) == 0) {
			out.writeBytes(payload.getData(), 0, payload.size());
		} else {
			out.writeVarInt(originalSize);
			out.writeRaw(data);
		}
		// encrypt the payload
		if (rotor != 0 && out.size() > payloadStart) {
			// Only the payload area is XORed, in place inside out, including the var-int original
			// size when the payload is compressed; the header and params stay readable.
			xorCrypt(out.getData(), payloadStart, (out.size() - payloadStart), rotor);
		}
		// The length slot was written as zero and is patched here with the size measured from
		// start, which includes the 4 length bytes themselves.
		int size = out.size() - start;
		out.updateInt(size, start);
		return true;
	}

	public boolean deserialize(final BinaryBuffer in, final byte rotor) throws EOFException {
		boolean ret = false;
		try {
			reset();
			int start = in.position();
			// read payload size from header
			int originalSize = in.readInt();
			// Rejects a declared length larger than the bytes available from the frame start.
			if (originalSize > in.remaining() + (in.position() - start)) {
				throw new IOException("bad buffer");
			}
			// read signature, command and flags
			byte sign = in.nextByte();
			if (sign != -42) {
				throw new IOException("bad packet type [" + sign + "]");
			}
			command = in.nextByte() & 0xff;
			flags = in.readVarInt();
			if ((flags & FLAG_PARAM1) != 0) {
				param1 = in.readVarInt();
			}

			if ((flags & FLAG_PARAM2) != 0) {
				param2 = in.readVarInt();
			}
			// decrypt payload area, if needed
			int sizeOut = originalSize - (in.position() - start);
			// Decrypts only when the sender set FLAG_2, and does so in place in the input buffer.
			if (rotor != 0 && sizeOut > 0 && (flags & FLAG_2) != 0) {
				xorCrypt(in.getData(), in.tell(), sizeOut, rotor);
			}

			if ((flags & FLAG_COMPRESSED) != 0 && sizeOut != 0) {
				// skip decompressed payload size
				in.readVarInt();
				// Recomputed after the size var-int is read, so that only the compressed bytes are
				// passed to inflate.
				sizeOut = originalSize - (in.position() - start);

				ByteArrayInputStream bais = new ByteArrayInputStream(in.getData(), in.tell(), sizeOut);
				byte[] data = DataCompressor.decompress(bais);
				if (data != null) {
					payload.writeRaw(data);
				} else {
					// A failed inflate returns false here without logging and without skipping the
					// frame in the input.
					return false;
				}
			} else {
				payload.writeBytes(in.getData(), in.tell(), sizeOut);
			}
			// Rewinds so consumers read the payload from its start; the input then moves past this
			// frame's payload bytes.
			payload.rewind();
			in.skip(sizeOut);
			ret = true;
		} catch (IOException e) {
			getLogger().error("PocketComm deserialize failed:", e);
		}
		return ret;
	}

	@Override
	public boolean writeBody(final BinaryBuffer out) throws IOException {
		// Version is forced to 1 before writing, so sends through writeBody may always be
		// compressed.
		this.setVersion(1);
		return serialize(out, getVersion(), (byte) txSequence);
	}

	@Override
	protected boolean readBody(final BinaryBuffer in) throws IOException {
		return deserialize(in, (byte) rxSequence);
	}

	@Override
	public boolean deserialize(final BinaryBuffer source) throws IOException {
		return readBody(source);
	}

	private void xorCrypt(final byte[] buffer, final int offset, final int size, final int rotor) {
		// The limit is clamped to the buffer length, so a size that runs past the end XORs only up
		// to the end.
		int limit = Math.min(size + offset, buffer.length);
		byte key = (byte) (XOR_KEY ^ (byte) (rotor & 0xff));
		for (int i = offset; i < limit; ++i) {
			buffer[i] ^= key;
		}
	}

	@Override
	public String toString() {
		return String.format("%s(command=%d; payload size=%d)", "PocketCommMsg", command, payload.size());
	}
}

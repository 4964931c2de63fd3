/*
 * A growable byte array with one cursor (position) and a high-water mark (limit), used both to
 * build and to parse binary messages. Writes advance position and can raise limit; reads advance
 * position and throw once they would pass limit. Since reads and writes share one position, a
 * built buffer is rewound before parsing. Ints and shorts follow the bigEndian flag, while longs
 * and doubles are written as two ints, low word first. Strings are UTF-16LE with an int byte-count
 * prefix, and varints use 7-bit groups. Storage grows through allocate, which copies the old array
 * into a larger one.
 */
package net.quaritor.crypto;

import android.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import net.quaritor.mobicontrol.util.PackedIntUtils;

import org.jetbrains.annotations.NotNull;

/**
 * <p/>
 * Equivalent on a byte buffer to a ByteArrayOutputStream; allows for the addressing/creation of compound message protocols
 * <p/>
 * Supports a stateful system of reading/writing operations: - Keeps an index indicating the current write index - Can be seeded with a
 * byte[] backing via constructor/factory-method
 */
public class BinaryBuffer {

	public static final String CHARSET_NAME = "UTF-16LE";
	private static final String LOG_TAG = BinaryBuffer.class.getCanonicalName();
	
	private static final int DEFAULT_CAPACITY = 32;
	public static final int VARINT_VALUE_MASK = 0x7f;
	public static final int CONTINUE_FLAG = 0x80;
	private static final int VARINT_BITS = 7;
	private static final int INT_BITS = 32;
	// keeps the bits left after shifting out one varint group
	private static final int VARINT_REMAINDER_MASK = 0x01FFFFFF;
	private static final long UNSIGNED_INT_MASK = 0xFFFFFFFFL;
	private static final long HIGH_WORD_MASK = 0xFFFFFFFF00000000L;
	
	private static final int BYTE_MASK = 0xFF;
	private static final int BITS_PER_BYTE = 8;
	public static final int INT_SIZE = 4;
	public static final int SHORT_SIZE = 2;
	private byte[] buffer;
	private int position;
	private int limit;
	/**
	 * Determines if this byte array is big endian or not
	 */
	private boolean bigEndian = true;
	
	public static final int BYTE_RANGE = 256;
		
	public BinaryBuffer() {
		this.initialize(DEFAULT_CAPACITY);
	}

	public BinaryBuffer(boolean bigEndian) {
		this.initialize(DEFAULT_CAPACITY);
		this.bigEndian = bigEndian;
	}

	/**
	 * Shares the caller's array instead of copying it, so later writes show up in that array.
	 */
	public static BinaryBuffer wrap(byte[] bytes, int offset, int length) {
		return new BinaryBuffer(true, bytes, offset, length);
	}
	
	public BinaryBuffer(byte[] data) {
		this.assign(false, data, 0, data.length);
	}

	public BinaryBuffer(byte[] data, int offset, int length) {
		this.assign(false, data, offset, length);
	}

	public BinaryBuffer(boolean wrap, byte[] data, int offset, int length) {
		this.assign(wrap, data, offset, length);
	}

	public BinaryBuffer(byte[] data, int offset, int length, boolean bigEndian) {
		this.assign(false, data, offset, length);
		this.bigEndian = bigEndian;
	}

	private void assign(boolean wrap, byte[] data, int offset, int length) {
		// When wrapping, position and limit are indices into the caller's array, starting at
		// offset. When copying, the new array holds exactly length bytes, read from position 0.
		if (wrap) {
			this.buffer = data;
			this.position = offset;
			this.limit = offset + length;
		} else {
			this.initialize(length);
			System.arraycopy(data, offset, this.buffer, 0, length);
			this.limit = length;
		}
	}

	public BinaryBuffer(int size) {
		this.initialize(size);
	}

	private byte readByte() {
		// Reads are bounded by limit, not by the array length, so bytes past limit are never
		// returned.
		if (this.position >= this.limit) {
			throw new IndexOutOfBoundsException(String.format("read failed. Position [%d] Length[%d]", this.position, this.limit));
		}

		return this.buffer[this.position++];
	}

	public int readBytes(byte[] buff, int off, int len) {
		if (buff.length < (off + len)) {
			throw new IndexOutOfBoundsException(String.format("Index out of bound. Index[%d] bufferLen[%d]", off + len, buff.length));
		}

		int localIndex = this.position;
		int localLen = len;

		if ((localIndex + localLen) > this.limit) {
			throw new IndexOutOfBoundsException(String.format("Index out of bound. Internal buffer Index[%d] size[%d]", localIndex + localLen,
					this.limit));
		}

		System.arraycopy(this.buffer, localIndex, buff, off, localLen);
		this.position += localLen;
		return len;
	}

	
	public void writeByte(int b) {
		// When position reaches the array end, storage grows by 500 bytes. Limit rises only when
		// the write passes it, so overwriting bytes inside the data keeps size unchanged.
		if (this.position >= this.buffer.length) {
			this.grow(500);
		}

		this.buffer[this.position++] = (byte) b;
		if (this.position > this.limit) {
			this.limit = this.position;
		}
	}

	public void writeBytes(byte[] b, int off, int len) {
		if (b.length < off + len) {
			throw new IndexOutOfBoundsException(String.format("write failed. Index[%d] Length[%d]", b.length, off + len));
		}

		this.ensureCapacity(this.position + len);

		System.arraycopy(b, off, this.buffer, this.position, len);
		this.position += len;
		// Limit becomes the end of this write, so any bytes after it stop counting toward size.
		this.limit = this.position;
	}

	public int skip(int len) {
		int available = this.remaining();
		if (len > available) {
			throw new IndexOutOfBoundsException(String.format("write failed. available[%d] count[%d]", available, len));
		}

		this.position += len;
		return len;
	}

	public void ensureCapacity(int size) {
		this.allocate(size);
	}

	private void grow(int byAmt) {
		this.allocate(this.buffer.length + byAmt);
	}

	public byte[] getBuffer() {
		return this.buffer;
	}

	public byte[] toByteArray() {
		return copyUsed();
	}

	public int size() {
		return this.limit;
	}

	public void setLimit(int newLimit) {
		if (newLimit > this.buffer.length) {
			this.allocate(newLimit);
		}
		
		this.limit = newLimit;
	}

	public void setPosition(int newPosition) {
		// Checked against the array length, not limit, so position may be set beyond the readable
		// data.
		boolean positionInValidRange = newPosition <= this.buffer.length && newPosition >= 0;
		if (!positionInValidRange) {
			throw new IndexOutOfBoundsException(String.format("setPosition failed. pos[%d] length[%d]", newPosition, this.buffer.length));
		}

		this.position = newPosition;
	}

	public int remaining() {
		return this.limit - this.position;
	}

	public int position() {
		return this.position;
	}

	public int limit() {
		return this.limit;
	}

	public void clear() {
		this.position = 0;
		this.limit = 0;
	}

	public void rewind() {
		this.position = 0;
	}

	private void initialize(int size) {
		this.position = 0;
		this.limit = 0;
		this.allocate(size);
	}

	private synchronized void allocate(int size) {
		// Reallocates only when size is at least the current length and never shrinks. The whole
		// old array is copied, including bytes past limit.
		if ((this.buffer == null) || (size >= this.buffer.length)) {
			byte[] newStorage = new byte[size];
			if (this.buffer != null) {
				int currentSize = this.buffer.length;
				System.arraycopy(this.buffer, 0, newStorage, 0, currentSize);
			}
			this.buffer = newStorage;
		}
	}

	public byte[] getData() {
		return this.getBuffer();
	}

	public void reset() {
		// Limit is cleared before position; the array keeps its contents.
		this.setLimit(0);
		this.setPosition(0);
	}

	public void writePadding(int count, int pad) {
		int pos = this.position();
		// Raising limit first, which grows storage when needed, lets skip pass its remaining()
		// check by exactly count bytes. For example, position 10 and count 6 set limit to 16 and
		// leave position at 16.
		this.setLimit(pos + count);
		Arrays.fill(this.getBuffer(), pos, pos + count, (byte) pad);
		this.skip(count);
	}

	public int copyIn(byte[] message, int offset, int length) {
		int messageLength = message.length;
		if (length > 0 && length <= message.length) {
			messageLength = length;
		}

		int overflow = 0;
		if (offset + messageLength < this.size()) {
			overflow = message.length;
		}

		if (overflow > 0) {
			System.arraycopy(message, 0, this.getBuffer(), offset, overflow);
		}

		return overflow;
	}

	public void updateInt(int value, int index) {
		// All four bytes must already lie within size, so writeInt overwrites data without moving
		// limit. The caller's position is saved and restored.
		if (index < 0 || (index + INT_SIZE) > this.size()) {
			throw new IndexOutOfBoundsException(String.format("updateInt failed. offset[%d] size[%d]", index, this.size()));
		}

		int pos = this.position();
		this.setPosition(index);
		this.writeInt(value);
		this.setPosition(pos);
	}

	public boolean updateShort(short value, int index) {
		boolean updated = false;

		// Returns false instead of throwing when the index is out of range.
		if (index >= 0 && ((index + SHORT_SIZE) < size())) {
			int pos = position();
			setPosition(index);
			writeShort(value);
			setPosition(pos);
			updated = true;
		}
		return updated;
	}

	public void writeString(@NotNull String s) throws UnsupportedEncodingException {
		byte[] bytes = s.getBytes(CHARSET_NAME);
		// The prefix counts bytes, including a two-byte terminator. For "ab" it is (2 + 1) * 2 =
		// 6, followed by 4 character bytes and 00 00. The prefix follows bigEndian, but the
		// characters are always little-endian UTF-16.
		writeInt((s.length() + 1) * 2);
		this.writeAllSynchronized(bytes);
		writeChar(0);
	}

	public String readString() throws IOException {
		int size = this.readInt();
		// The length is checked against the remaining bytes before any decoding.
		if (size < 0 || size > this.remaining()) {
			throw new IOException("Invalid length for string");
		}
		if (size < 2) {
			return "";
		}
		byte[] buffer = getBuffer();
		int pos = this.position();

		// should remove trailing '\0'
		String value = new String(buffer, pos, size - 2, CHARSET_NAME);
		// Skips the full declared size, so position ends after the terminator that was left out of
		// the decoded string.
		this.skip(size);
		return value;
	}

	public void writeFixedString(String s, int chars) throws IOException {
		// The field always takes chars * 2 bytes. With chars = 4, "ab" writes 4 bytes and 4 zero
		// bytes; a longer string is cut to 8 bytes.
		int maxlen = chars * 2;
		int len = 0;

		if (s != null && s.length() > 0) {
			byte[] bytes = s.getBytes(CHARSET_NAME);
			len = Math.min(bytes.length, maxlen);
			this.writeBytes(bytes, 0, len);
		}

		if (len < maxlen) {
			this.writePadding(maxlen - len, 0);
		}
	}

	public String readFixedString(int chars) throws IOException {
		int size = chars * 2;
		if (size > this.remaining()) {
			throw new EOFException("Not enough chars: " + size);
		}

		byte[] buffer = getBuffer();
		int pos = this.position();
		int i = pos;
		final int len = Math.min(i + size, buffer.length);
		// Scans two-byte units up to the first 00 00 unit or the field end. The scan is also
		// clamped to the array length.
		while (i + 1 < len && (buffer[i] != 0 || buffer[i + 1] != 0)) {
			i += 2;
		}

		String value = new String(getBuffer(), pos, i - pos, CHARSET_NAME);
		// Skips the whole field even when the text stopped early at a zero unit.
		this.skip(size);

		return value;
	}

	public void writeRaw(byte[] value) {
		this.writeAllSynchronized(value);
	}

	public byte[] readByteArray() throws IOException {
		int count = this.readInt();
		// The length prefix is validated against the remaining bytes before the array is
		// allocated.
		if (count < 0 || count > this.remaining()) {
			throw new IOException("buffer is not enougth to hold binary");
		}
		byte[] buffer = new byte[count];
		this.readInto(buffer);
		return buffer;
	}

	public void writeVarInt(int value) {
		int remaining = value;
		while (true) {
			final int masked = remaining & VARINT_VALUE_MASK;
			// Masking clears the sign bits brought in by the arithmetic shift, so negative values
			// still end. For example, -1 encodes as FF FF FF FF 0F, and 300 as AC 02.
			remaining = remaining >> VARINT_BITS & VARINT_REMAINDER_MASK;

			if (remaining == 0) {
				this.writeByte(masked);
				break;
			}

			this.writeByte(masked | CONTINUE_FLAG);
		}
	}

	public int readVarInt() {
		int result = 0;

		// The seed byte has bit 7 set, so the loop always reads at least one byte. Decoding AC 02
		// gives 0x2C | (0x02 << 7) = 300.
		for (int count = 0, nextByte = (byte) CONTINUE_FLAG; (nextByte & CONTINUE_FLAG) != 0; ++count) {
			nextByte = readByte();
			result |= (nextByte & VARINT_VALUE_MASK) << (count * VARINT_BITS);
		}

		return result;
	}

	public void writeUnsignedByte(int value) {
		writeByte((byte) value);
	}

	public int tell() {
		return position();
	}

	public byte nextByte() {
		return readByte();
	}

	public synchronized void writeBoolean(boolean value) {
		this.writeByte(value ? 1 : 0);
	}

	public void writeBytesPart(byte[] buffer, int offset, int len) {
		this.writeBytes(buffer, offset, len);
	}

	public byte[] copyUsed() {
		byte[] data = new byte[this.limit];
		System.arraycopy(buffer, 0, data, 0, limit);
		return data;
	}

	public boolean canReadInt() {
		return (position() + INT_SIZE) <= this.limit;
	}

	public void writeSizedBytes(byte[] data, int offset, int len) {
		this.writeInt(len);
		this.writeBytes(data, offset, len);
	}

	public void writeSizedArray(byte[] data) {
		this.writeSizedBytes(data, 0, data.length);
	}

	public BinaryBuffer copy() {
		// Reads one length-prefixed array at this buffer's position into a new rewound buffer. If
		// the length is invalid, the error is logged and an empty buffer is returned.
		BinaryBuffer result = new BinaryBuffer();

		try {
			byte[] data = readByteArray();
			result.writeBytesPart(data, 0, data.length);
		} catch (IOException e) {
			Log.e(LOG_TAG, "readBuffer failed", e);
		}

		result.rewind();
		return result;
	}

	public void writeSizedBuffer(BinaryBuffer buffer) {
		// Writes the other buffer's bytes from 0 up to its size, whatever its position.
		this.writeSizedBytes(buffer.getBuffer(), 0, buffer.size());
	}

	public void writeBuffer(BinaryBuffer buffer) {
		this.writeSizedBytes(buffer.getBuffer(), 0, buffer.size());
	}

	public void writeDouble(double value) {
		final long longValue = Double.doubleToRawLongBits(value);
		// The low 32 bits go first, then the high 32 bits. Each half follows the bigEndian byte
		// order.
		writeInt((int) (longValue & UNSIGNED_INT_MASK));
		writeInt((int) ((longValue & HIGH_WORD_MASK) >> INT_BITS));
	}

	public void writeFloat(float value) {
		this.writeInt(Float.floatToRawIntBits(value));
	}

	public void writeInt(int value) {
		int byte0 = (value >> BITS_PER_BYTE * 0) & BYTE_MASK;
		int byte1 = (value >> BITS_PER_BYTE * 1) & BYTE_MASK;
		int byte2 = (value >> BITS_PER_BYTE * 2) & BYTE_MASK;
		int byte3 = (value >> BITS_PER_BYTE * 3) & BYTE_MASK;

		// 0x01020304 is written as 01 02 03 04 when big-endian, and 04 03 02 01 otherwise.
		if (bigEndian) {
			this.writeByte(byte3);
			this.writeByte(byte2);
			this.writeByte(byte1);
			this.writeByte(byte0);
		} else {
			this.writeByte(byte0);
			this.writeByte(byte1);
			this.writeByte(byte2);
			this.writeByte(byte3);
		}
	}

	public void writeShort(int value) {
		int byte0 = (value >> BITS_PER_BYTE * 0) & BYTE_MASK;
		int byte1 = (value >> BITS_PER_BYTE * 1) & BYTE_MASK;

		if (bigEndian) {
			this.writeByte(byte1);
			this.writeByte(byte0);
		} else {
			this.writeByte(byte0);
			this.writeByte(byte1);
		}
	}

	public boolean isBigEndian() {
		return this.bigEndian;
	}

	public void setBigEndian(boolean bigEndian) {
		this.bigEndian = bigEndian;
	}

	public int readInto(byte[] buffer) {
		return this.readBytes(buffer, 0, buffer.length);
	}

	public void append(BinaryBuffer buffer) {
		// Capacity is reserved for both sizes, but the bytes are written at the current position.
		this.ensureCapacity(size() + buffer.size());
		this.writeBytes(buffer.getBuffer(), 0, buffer.size());
	}

	public long readLong() {
		int init = this.readInt();
		int nextInt = this.readInt();

		// The two ints come back in the order writeLong wrote them: lowInt first, then highInt.
		return PackedIntUtils.pack(nextInt, init);
	}

	public void writeLong(long value) {
		int lowInt = PackedIntUtils.lowInt(value);
		int highInt = PackedIntUtils.highInt(value);

		this.writeInt(lowInt);
		this.writeInt(highInt);
	}

	public void writeCompactLong(long value) {
		int lowInt = PackedIntUtils.lowInt(value);

		// Writes only four bytes, from the lowInt part of the value.
		this.writeInt(lowInt);
	}

	public void writeChar(int value) {
		this.writeShort(value);
	}

	public boolean readBoolean() {
		return this.readByte() != (byte) 0;
	}

	public int readUnsignedShort() {
		// Masking turns the signed short into 0 to 65535, so FF FF reads as 65535.
		return readShort() & 0xFFFF;
	}

	public int readInt() {
		int byte0 = this.readByte() & BYTE_MASK;
		int byte1 = this.readByte() & BYTE_MASK;
		int byte2 = this.readByte() & BYTE_MASK;
		int byte3 = this.readByte() & BYTE_MASK;

		if (bigEndian) {			
			// The multiplications wrap in int arithmetic just as shifts would, so FF FF FF FF
			// reads as -1.
			return ((((byte0  * BYTE_RANGE) + byte1) * BYTE_RANGE
					+ byte2) * BYTE_RANGE + byte3);
		} else {
			return byte0 + (byte1 + (byte2 + byte3 * BYTE_RANGE) * BYTE_RANGE) * BYTE_RANGE;
		}
	}

	public short readShort() {
		int byte0 = this.readByte() & BYTE_MASK;
		int byte1 = this.readByte() & BYTE_MASK;
		
		if (bigEndian) {
			return (short) ((byte0 * BYTE_RANGE + byte1) & 0xFFFF);
		} else {
			return (short) ((byte0 + byte1 * BYTE_RANGE) & 0xFFFF);
		}
	}

	public synchronized void writeAllSynchronized(byte[] buf) {
		writeBytes(buf, 0, buf.length);
	}
}

/*
 * Serializes one block of a file transfer as message type 0x19. The first body int holds a 16-bit
 * flag set in its high half and a 16-bit command in its low half. The FLAG_STREAMED bit then picks
 * the layout: the short form carries file name, offset and the block's bytes, while the streamed
 * form drops the name and adds three metadata ints after the block. readBody mirrors writeBody
 * field for field, so the two must change together. After a short-form read the full path is
 * cleared and then resolved lazily through DeviceEnvironment.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;

//-------------------------------------------------
public class CommFileBlockMsg extends BaseMsg {
//-------------------------------------------------

	public static final int BLOCK_SIZE = 8 * 1024;

	public static final int FILE_BLOCK_TYPE = 5;

	public static final int STATUS_OK = 200;
	public static final int STATUS_CREATED = 201;
	public static final int STATUS_ACCEPTED = 202;

	/**
	 * Bits of the high-half flag word; FLAG_STREAMED selects the layout in writeBody and readBody,
	 * while PACKAGE and TMP are only named by toString in this class.
	 */
	public static final int FLAG_PACKAGE = 1;
	public static final int FLAG_TMP = 2;
	public static final int FLAG_STREAMED = 4;

	/**
	 * Appended to the resolved full path by getTempPath, e.g. a path ending in data.bin gives
	 * data.bin.mrx.tmp.
	 */
	public static final String TEMP_FILE_SUFFIX = ".mrx.tmp";

	private static final int HALF_WORD_BITS = 16;

	/**
	 * Masks one 16-bit half; packHeader uses it on the command, and lowWord and highWord use it to
	 * split a received header.
	 */
	public static final int LOW_WORD_MASK = 0x0000FFFF;

	private String fileName = "";
	/**
	 * Starts empty rather than null, so getFullPath returns it unresolved until readShortHeader
	 * nulls it or setFullPath replaces it.
	 */
	private String fullPath = "";

	/**
	 * flags and command are each kept to 16 bits when decoded and are packed into one int on the
	 * wire.
	 */
	private int flags;
	private int command;

	private int offset;
	/**
	 * permissions, ownerId and timestamp travel only in the streamed layout; the short layout
	 * neither writes nor reads them, so they keep earlier values.
	 */
	private int permissions;
	private int ownerId;
	private int timestamp;
	/**
	 * Holds the block's bytes; each read replaces it with a copy taken from the incoming buffer,
	 * and getDataSize counts null as zero bytes.
	 */
	private BinaryBuffer dataBuffer = new BinaryBuffer();

	private final DeviceEnvironment pathHelper;

	/*constructors*****************************************************************************************************/

	@Inject
	public CommFileBlockMsg(final Logger logger, final DeviceEnvironment pathHelper) {
		super(logger, 0x19);
		this.pathHelper = pathHelper;
	}

	/*common*********************************************************************************************************/

	//-------------------------------------------------
	public String getFullPath() {
		//-------------------------------------------------
		if (fullPath == null) {
			// Resolution happens once per read: the result stays cached until readShortHeader
			// clears it again.
			fullPath = pathHelper.resolvePath(fileName);
		}
		return fullPath;
	}

	//-------------------------------------------------
	public String getTempPath() {
		//-------------------------------------------------
		return getFullPath() + TEMP_FILE_SUFFIX;
	}

	//-------------------------------------------------
	public void setOffset(int offset) {
		//-------------------------------------------------
		this.offset = offset;
	}

	//-------------------------------------------------
	public void setDataBuffer(BinaryBuffer dataBuffer) {
		//-------------------------------------------------
		this.dataBuffer = dataBuffer;
	}

	//-------------------------------------------------
	public boolean isFlagStreamed() {
		//-------------------------------------------------
		return (flags & FLAG_STREAMED) != 0;
	}

	//-------------------------------------------------
	public int getCommand() {
		//-------------------------------------------------
		return command;
	}

	//-------------------------------------------------
	public int getFlags() {
		//-------------------------------------------------
		return flags;
	}

	//-------------------------------------------------
	public void setCombinedFlags(int combinedFlags) {
		//-------------------------------------------------
		command = lowWord(combinedFlags);
		// Example: 0x00040001 splits into command 1 and flags 4 (FLAG_STREAMED); because flags is
		// kept to 16 bits, packHeader's left rotation by 16 places it back in the high half and
		// rebuilds 0x00040001.
		flags = highWord(combinedFlags);
	}

	//-------------------------------------------------
	public int getOffset() {
		//-------------------------------------------------
		return offset;
	}

	//-------------------------------------------------
	public int getPackedHeader() {
		//-------------------------------------------------
		return packHeader(flags, command);
	}

	//-------------------------------------------------
	public int getDataSize() {
		//-------------------------------------------------
		return (dataBuffer == null) ? 0 : dataBuffer.size();
	}

	//-------------------------------------------------
	public BinaryBuffer getDataBuffer() {
		//-------------------------------------------------
		return dataBuffer;
	}

	//-------------------------------------------------
	public int getBlockOffset() {
		//-------------------------------------------------
		return offset;
	}

	//-------------------------------------------------
	public int getTimestamp() {
		//-------------------------------------------------
		return timestamp;
	}

	//-------------------------------------------------
	public int getFileSize() {
		//-------------------------------------------------
		return permissions;
	}

	//-------------------------------------------------
	public int getOwnerId() {
		//-------------------------------------------------
		return ownerId;
	}

	//-------------------------------------------------
	public int getBlockSize() {
		//-------------------------------------------------
		return BLOCK_SIZE;
	}

	/*private*******************************************************************************************************/

	//-------------------------------------------------
	private static int packHeader(int flags, int command) {
		//-------------------------------------------------
		return Integer.rotateLeft(flags, HALF_WORD_BITS) | (command & LOW_WORD_MASK);
	}

	//-------------------------------------------------
	private static int lowWord(int combinedFlags) {
		//-------------------------------------------------
		return (LOW_WORD_MASK) & combinedFlags;
	}

	//-------------------------------------------------
	private static int highWord(int combinedFlags) {
		//-------------------------------------------------
		return ((LOW_WORD_MASK) & Integer.rotateRight(combinedFlags, HALF_WORD_BITS));
	}

	//-------------------------------------------------
	private void writeShortHeader(BinaryBuffer buffer) throws IOException {
		//-------------------------------------------------
		buffer.writeString(fileName);
		// Short layout: name, offset, then the block as a sized buffer, the same order
		// readShortHeader reads them in.
		buffer.writeInt(offset);
		buffer.writeSizedBuffer(dataBuffer);
	}

	//-------------------------------------------------
	private void writeFullHeader(BinaryBuffer buffer) throws IOException {
		//-------------------------------------------------
		buffer.writeInt(offset);
		// Streamed layout has no file name; the block sits between the offset and the three
		// metadata ints, the order readFullHeader expects.
		buffer.writeSizedBuffer(dataBuffer);
		buffer.writeInt(permissions);
		buffer.writeInt(ownerId);
		buffer.writeInt(timestamp);
	}

	/*protected************************************************************************************************************/

	//-------------------------------------------------
	@Override
	protected boolean writeBody(BinaryBuffer buffer) throws IOException {
		//-------------------------------------------------

		// write header

		buffer.writeInt(packHeader(flags, command));

		// write metadata

		if (isFlagStreamed()) {
			writeFullHeader(buffer);            // copy data with metadata
		} else {
			writeShortHeader(buffer);        // file name, offset and the block only
		}

		return true;
	}

	//-------------------------------------------------
	private void readFullHeader(BinaryBuffer buffer) throws IOException {
		//-------------------------------------------------

		offset = buffer.readInt();

		// Reads the block at the position where writeFullHeader put its sized buffer, so it must
		// stay between the offset and the metadata ints.
		dataBuffer = buffer.copy();

		permissions = buffer.readInt();
		ownerId = buffer.readInt();
		timestamp = buffer.readInt();
	}

	//-------------------------------------------------
	private void readShortHeader(BinaryBuffer buffer) throws IOException {
		//-------------------------------------------------

		fileName = buffer.readString();

		offset = buffer.readInt();

		dataBuffer = buffer.copy();

		// Clearing fullPath makes the next getFullPath resolve the newly read fileName instead of
		// returning the previous path.
		this.fullPath = null;
	}

	//-------------------------------------------------
	@Override
	protected boolean readBody(BinaryBuffer buffer) throws IOException {
		//-------------------------------------------------

		setCombinedFlags(buffer.readInt());

		// The flag comes from the header just decoded by setCombinedFlags, so that call has to run
		// first.
		if (isFlagStreamed()) {
			readFullHeader(buffer);        // block data with metadata
		} else {
			readShortHeader(buffer);    // short form: only data of a block plus path
		}

		return true;
	}

	//-------------------------------------------------
	@Override
	public String toString() {
		//-------------------------------------------------
		StringBuilder sb = new StringBuilder().append("CommFileBlockMsg ");
		sb.append("req:").append(isStandard()).append(" ");
		sb.append("fName:").append(fileName).append(" ");
		sb.append("off:").append(offset).append(" ");
		sb.append("blkSz:").append(dataBuffer.size()).append(" ");
		sb.append("flg:").append(describeFlags()).append(" ");
		sb.append("cmd:").append(describeCommand());
		return sb.toString();
	}

	//-------------------------------------------------
	private String describeFlags() {
		//-------------------------------------------------
		StringBuilder sb = new StringBuilder();
		// Prints the number, then the names of known bits, e.g. 3 gives "3 PACKAGE TMP ";
		// FLAG_STREAMED has no label here.
		sb.append(flags).append(' ');
		if ((flags & FLAG_PACKAGE) != 0) sb.append("PACKAGE ");
		if ((flags & FLAG_TMP) != 0) sb.append("TMP ");
		return sb.toString();
	}

	//-------------------------------------------------
	private String describeCommand() {
		//-------------------------------------------------
		StringBuilder sb = new StringBuilder();
		// Each label is tested on its own against a fixed mask, so one command can print several;
		// e.g. 0 prints "0 OK " and 2 prints "2 UPLOAD ".
		sb.append(command).append(' ');
		if (command == 0) sb.append("OK ");
		if ((command & 0xCA) != 0) sb.append("UPLOAD ");
		if ((command & 0xC8) != 0) sb.append("LAST ");
		if ((command & 0xC9) != 0) sb.append("NO_MORE ");
		return sb.toString();
	}

	//-------------------------------------------------
	public String getFileName() {
		return fileName;
	}

	//-------------------------------------------------
	public void setFullPath(String fullPath) {
		// Replaces the cached path; a later readShortHeader clears it again.
		this.fullPath = fullPath;
	}

	/**
	 * Writes the same field as setOffset; getOffset and getBlockOffset both return it.
	 */
	public void setBlockOffset(int offset) {
		this.offset = offset;
	}
}

/*
 * Carries a file's name, flag set, attributes, size and timestamps as message type 0x1E, with an
 * optional link target at the end. readBody builds a FileInfo for the path resolved through
 * DeviceEnvironment. applyToFile writes that information onto a local file and then refreshes
 * fileInfo from disk. writeBody dereferences fileInfo, so a readBody or an applyToFile must come
 * before it.
 */
package net.quaritor.comm;

import android.text.TextUtils;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.util.PackedIntUtils;
import net.quaritor.mobicontrol.util.TimeUtils;

//-------------------------------------------------------------------------------
public class CommFileInfoMsg extends BaseMsg {
//-------------------------------------------------------------------------------

	private String fileName = "";
	/**
	 * Empty means no link: writeBody adds it only when non-empty, and readBody reads it only if
	 * bytes remain.
	 */
	private String linkTarget = "";
	private FileInfo fileInfo;

	private final DeviceEnvironment pathResolver;
	/**
	 * Modification time from the last readBody; writeBody sends it in place of fileInfo's own when
	 * that time is not set.
	 */
	private long lastModifiedTime;
	private List<FileFlag> flags;
	/**
	 * Sent as a little-endian long whatever the buffer's byte order, and set from outside through
	 * setCachedModTime.
	 */
	private long cachedModTime;

	//-------------------------------------------------
	@Inject
	public CommFileInfoMsg(final Logger logger, final DeviceEnvironment pathResolver) {
		//-------------------------------------------------
		super(logger, 0x1E);
		this.pathResolver = pathResolver;
		flags = new ArrayList<FileFlag>();
	}

	//-------------------------------------------------
	@Override
	public String toString() {
		//-------------------------------------------------
		StringBuilder builder = new StringBuilder();
		builder.append("CommFileInfoMsg")
				.append("{")
				.append("flags=");

		for (FileFlag flag : flags) {
			builder.append(flag).append(", ");
		}

		builder.append(", fileName=").append("'").append(fileName)
				.append(", fileInfo=").append(fileInfo)
				.append(", cashedLastModificationTime=").append(lastModifiedTime);
		return builder.toString();
	}

	//-------------------------------------------------
	@Override
	protected boolean writeBody(BinaryBuffer buffer) throws IOException {
		//-------------------------------------------------
		buffer.writeString(fileName);
		buffer.writeInt(FileFlag.toInt(flags));
		buffer.writeInt(fileInfo.getAttributes());
		// The size is narrowed to 32 bits on the wire, and readBody reads it back as an int.
		buffer.writeInt((int) fileInfo.getSize());

		if (fileInfo.isModifiedTimeSet()) {
			writeTimestamp(fileInfo.getModifiedTime(), buffer);
		} else {
			writeTimestamp(lastModifiedTime, buffer);
		}

		writeTimestamp(fileInfo.getCreatedTime(), buffer);

		// Byte order is switched only for this long and restored right after, so the fields that
		// follow keep the buffer's own order.
		boolean originalEndian = buffer.isBigEndian();
		buffer.setBigEndian(false);
		buffer.writeLong(cachedModTime);
		buffer.setBigEndian(originalEndian);

		if (!TextUtils.isEmpty(linkTarget)) {
			buffer.writeString(linkTarget);
		}

		return true;
	}

	//-------------------------------------------------
	@Override
	protected boolean readBody(BinaryBuffer buffer) throws IOException {
		//-------------------------------------------------
		fileName = buffer.readString();
		// A missing name is rejected because the path and the FileInfo are both built from it.
		if (fileName == null || fileName.length() == 0) {
			throw new IOException("wrong fileName:" + fileName);
		}

		flags = FileFlag.fromInteger(buffer.readInt());

		int attributes = buffer.readInt();
		int size = buffer.readInt();

		long modTime = readTimestamp(buffer);
		lastModifiedTime = modTime;
		long createTime = readTimestamp(buffer);
		// Read back as two separate ints and combined by PackedIntUtils.pack rather than read as
		// one long.
		cachedModTime = PackedIntUtils.pack(buffer.readInt(), buffer.readInt());

		String fullPath = getFullPath();
		fileInfo = new FileInfo(fullPath, attributes, size, modTime, createTime);

		// Optional trailing data, matching writeBody, which appends the link target only when it
		// is non-empty.
		linkTarget = buffer.remaining() > 0 ? buffer.readString() : "";

		return true;
	}

	/**
	 * A timestamp is two ints, low half first; TimeUtils converts the combined file time to
	 * milliseconds, and writeTimestamp does the reverse.
	 */
	private static long readTimestamp(BinaryBuffer buffer) throws IOException {
		int low = buffer.readInt();
		int high = buffer.readInt();
		long fileTime = PackedIntUtils.pack(high, low);
		return TimeUtils.fileTimeToMillis(fileTime);
	}

	private static void writeTimestamp(long timestamp, BinaryBuffer buffer) {
		long fileTime = TimeUtils.millisToFileTime(timestamp);
		buffer.writeInt(PackedIntUtils.lowInt(fileTime));
		buffer.writeInt(PackedIntUtils.highInt(fileTime));
	}

	//-------------------------------------------------
	public FileInfo getFileInfo() {
		//-------------------------------------------------
		return fileInfo;
	}

	//-------------------------------------------------
	public void applyToFile(String fullPath) {
		//-------------------------------------------------
		File file = new File(fullPath);

		// fileInfo is replaced by what is read from the path. A set request (FLAGS_SET_WFD)
		// applies the attributes and time the server sent; otherwise the file's own are kept.
		FileInfo requested = fileInfo;
		fileInfo = FileInfo.fromPath(fullPath);
		FileInfo applied = flags.contains(FileFlag.FLAGS_SET_WFD) ? requested : fileInfo;

		int fileAttributes = applied.getAttributes();

		// the modification time is only applied when marking the file read-only did not fail
		if (-1 != fileAttributes && (fileAttributes & 1) != 0 && !file.setReadOnly()) {
			getLogger().errorFormat("setFileInfo: don't have permission to mark file " +
					"with read access [%s] skip.", file.toString());
		} else if (!file.setLastModified(applied.getModifiedTime())) {
			getLogger().errorFormat("setFileInfo: cannot set last modification time [%s] skip.", file.toString());
		}
		// When the requested values were applied, fileInfo is read from disk again so it reflects
		// the attributes and time just set.
		if (applied == requested) {
			fileInfo = FileInfo.fromPath(fullPath);
		}

	}

	//-------------------------------------------------
	public boolean isWfdNotSet() {
		//-------------------------------------------------
		return !flags.contains(FileFlag.FLAGS_SET_WFD);
	}

	//-------------------------------------------------
	public String getFullPath() {
		//-------------------------------------------------
		return pathResolver.resolvePath(fileName);
	}

	//-------------------------------------------------
	public List<FileFlag> getFlags() {
		//-------------------------------------------------
		return flags;
	}

	//-------------------------------------------------
	public String getFileName() {
		//-------------------------------------------------
		return fileName;
	}

	//-------------------------------------------------
	public void addFlag(FileFlag flag) {
		//-------------------------------------------------
		if (!flags.contains(flag)) {
			// Duplicates are ignored, so each flag appears at most once in the list that
			// FileFlag.toInt encodes.
			flags.add(flag);
		}
	}

	public void setCachedModTime(long cachedModTime) {
		this.cachedModTime = cachedModTime;
	}
}

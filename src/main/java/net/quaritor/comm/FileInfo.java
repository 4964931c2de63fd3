/*
 * Holds a file's name, parent path, attribute bits, size and times. These are either loaded from
 * disk through fromPath or restored from a SettingsStorage section through readFrom. writeTo,
 * readFrom and remove name the section by the decimal string of the path's String.hashCode, so
 * they must all be given the same path string. isSameContent compares size and modification time
 * against another instance, so a stored snapshot can be checked against a fresh one.
 */
package net.quaritor.comm;

import java.io.File;

import net.quaritor.mobicontrol.settings.SettingsSection;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.util.FileUtils2;

/**
 * Agent wrapper for file meta data. Allows agent to look up file attributes including time & size.
 */
public class FileInfo
{
	/**
	 * Attribute bits are combined with OR. ATTR_INVALID is -1, which has every bit set, so a test
	 * for a single bit must first rule it out, as isDirectory does.
	 */
	public static final int ATTR_READ_ONLY = 1;
	public static final int ATTR_HIDDEN = 2;
	public static final int ATTR_ARCHIVE = 4;
	public static final int ATTR_EXISTS = 128;
	public static final int ATTR_DIRECTORY = 16;
	public static final int ATTR_INVALID = -1;
	/**
	 * Modification times closer than this many milliseconds count as equal in isSameContent.
	 */
	private static final int MODIFY_TOLERANCE_MS = 2000;

	private String fileName = "";
	private String parentPath = "";
	private final File file;
	private int attributes;
	private long size;
	private long modifiedTime;
	private long createdTime;

	/**
	 * Used only by readFrom. It leaves file null and keeps the empty name and path, so exists and
	 * touch must not be called on such an instance.
	 */
	private FileInfo()
	{
		file = null;
	}

	/**
	 * parentPath gets the raw getParent result, with no trailing separator added here; getPath
	 * adds one when it builds the full path.
	 */
	public FileInfo(String subDir, int attr, int fileSize, long modTime, long createTime)
	{
		file = new File(subDir);
		fileName = file.getName();
		parentPath = file.getParent();
		attributes = attr;
		size = fileSize;
		modifiedTime = modTime;
		createdTime = createTime;
	}

	/**
	 * Attributes stay 0 and times stay unset; only fromPath goes on to read the disk.
	 */
	public FileInfo(String subDir)
	{
		file = new File(subDir);
		fileName = file.getName();
		parentPath = FileUtils2.withTrailingSeparator(file.getParent());
	}

	/**
	 * The File is built from subDir and name, so new FileInfo("a.txt", "/data") points at
	 * /data/a.txt.
	 */
	public FileInfo(String name, String subDir)
	{
		fileName = name;
		parentPath = FileUtils2.withTrailingSeparator(subDir);
		file = new File(subDir, name);
	}

	@Override
	public int hashCode()
	{
		// ORs the name hash with the attributes and size, then truncates the result to int.
		return (int)(fileName.hashCode() | attributes | size);
	}

	@Override
	public boolean equals(Object other)
	{
		// Compares hash codes only. Two FileInfo objects with the same name, attributes and size
		// are therefore equal whatever their parent paths or times, and any object with a matching
		// hashCode also counts as equal.
		return other != null && (hashCode() == other.hashCode());
	}

	@Override
	public String toString()
	{
		return String.format("FileInfo:[%s] size[%d] attr[%d] mod[%d]", fileName, size, attributes, modifiedTime);
	}

	private void loadAttributes()
	{
		// Starts as ATTR_INVALID, so a missing file keeps that value along with its earlier size
		// and times.
		attributes = ATTR_INVALID;

		if (file.exists())
		{
			modifiedTime = file.lastModified();
			// java.io.File offers no creation time, so the modification time fills in for it.
			createdTime = modifiedTime;
			size = (int)file.length();

			// ATTR_EXISTS replaces ATTR_INVALID instead of being ORed into it. For example, a
			// read-only directory ends with 128|1|16 = 145.
			attributes = ATTR_EXISTS;
			if (!file.canWrite())
			{
				attributes |= ATTR_READ_ONLY;
			}

			if (file.isDirectory())
			{
				attributes |= ATTR_DIRECTORY;
			}
		}
	}

	public long getSize()
	{
		return size;
	}

	public String getName()
	{
		return fileName;
	}

	public boolean isDirectory()
	{
		return attributes != ATTR_INVALID && (attributes & ATTR_DIRECTORY) != 0;
	}

	public String getPath()
	{
		// Adds a separator to parentPath again before the name, which covers the constructor that
		// stores parentPath without one.
		return FileUtils2.withTrailingSeparator(parentPath) + fileName;
	}

	public boolean isSameContent(FileInfo old)
	{
		// Sizes must match exactly, and the times must differ by less than MODIFY_TOLERANCE_MS in
		// either direction. For example, 10000 and 11999 match, while 10000 and 12000 do not.
		long diff = old.getModifiedTime() - modifiedTime;

		return (old.getSize() - size) == 0 && Math.abs(diff) < MODIFY_TOLERANCE_MS;
	}

	public void writeTo(SettingsStorage repo, String filePath)
	{
		// The section name is the path's hashCode as a decimal string; readFrom and remove rebuild
		// it the same way.
		SettingsSection profile = repo.getSection(String.valueOf(filePath.hashCode()));

		profile.putValue("attr", SettingsValue.fromInt(attributes));
		profile.putValue("size", SettingsValue.fromLong(size));
		profile.putValue("mt", SettingsValue.fromLong(modifiedTime));
		profile.putValue("ct", SettingsValue.fromLong(createdTime));

		repo.saveSection(profile);
	}

	public static FileInfo readFrom(SettingsStorage repo, String filePath)
	{
		SettingsSection profile = repo.getSection(String.valueOf(filePath.hashCode()));

		// Absent values fall back to ATTR_INVALID and zeros, so an unknown path reads back as a
		// non-existent file with size and times of 0.
		int attr = profile.getValue("attr").getInteger().or(Integer.valueOf(ATTR_INVALID));
		long size = profile.getValue("size").getLong().or(Long.valueOf(0));
		long modWhen = profile.getValue("mt").getLong().or(Long.valueOf(0));
		long createdWhen = profile.getValue("ct").getLong().or(Long.valueOf(0));

		// The restored object has no File and an empty name and path; only the attribute, size and
		// time fields are filled.
		FileInfo info = new FileInfo();
		info.attributes = attr;
		info.createdTime = createdWhen;
		info.modifiedTime = modWhen;
		info.size = size;
		return info;
	}

	public static FileInfo fromPath(String path)
	{
		FileInfo info = new FileInfo(path);
		info.loadAttributes();
		return info;
	}

	/**
	 * Returns the metadata to the state of a missing file, while the name, path and File are kept.
	 */
	public void reset()
	{
		attributes = ATTR_INVALID;
		modifiedTime = 0;
		size = 0;
		createdTime = 0;
	}

	public boolean exists()
	{
		return file.exists();
	}

	public int getAttributes()
	{
		return attributes;
	}

	public long getModifiedTime()
	{
		return modifiedTime;
	}

	/**
	 * True when a modification time is known (0 means none).
	 */
	public boolean isModifiedTimeSet()
	{
		return modifiedTime != 0;
	}

	public long getCreatedTime()
	{
		return createdTime;
	}

	public void setSize(long size)
	{
		this.size = size;
	}

	public static void remove(SettingsStorage repo, String path)
	{
		// Removes the same hash-named section that writeTo and readFrom use.
		repo.removeSection(String.valueOf(path.hashCode()));
	}

	/**
	 * Returns setLastModified's result, which is false when the time could not be set; the cached
	 * modifiedTime is not updated.
	 */
	public boolean touch()
	{
		// Setting the modified time to the current time.
		return file.setLastModified(System.currentTimeMillis());
	}
}

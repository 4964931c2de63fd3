/*
 * Bit flags for file operations, each one a distinct single bit, with conversions between an int
 * mask and a list of flags.
 */
package net.quaritor.comm;

import java.util.ArrayList;
import java.util.List;

/**
 * Flags for file operations.
 */
public enum FileFlag
{
	FLAGS_GET_WFD(0x0001),
	FLAGS_GET_FREEDISK(0x0002),
	FLAGS_COPY_FOR_SEND(0x0010),
	FLAGS_WFD_FOR_RECV(0x0020),
	FLAGS_SET_WFD(0x0100),
	FLAG_CREATE_FOLDER(0x0200),
	FLAG_CREATE_FILE(0x0400),
	FLAG_DELETE_FILE(0x0800),
	FLAGS_IS_PACKAGE(0x1000),
	FLAGS_FILE_MODIFIED(0x2000),
	FLAGS_IS_TEMP_FILE(0x4000),
	FLAG_GET_FILE(0x8000),
	;

	private final int flag;

	private FileFlag(int flag)
	{
		this.flag = flag;
	}

	public int getValue()
	{
		return flag;
	}

	/**
	 * Keeps each flag whose bit is set, in declaration order, and drops bits that no flag uses.
	 * For example, 0x10003 gives FLAGS_GET_WFD and FLAGS_GET_FREEDISK.
	 */
	public static List<FileFlag> fromInteger(int flags)
	{
		List<FileFlag> list = new ArrayList<>();

		FileFlag[] values = FileFlag.values();
		for (FileFlag value : values)
		{
			if ((value.getValue() & flags) != 0)
			{
				list.add(value);
			}
		}

		return list;
	}

	/**
	 * ORs the flags together, so an empty list gives 0 and duplicate entries change nothing.
	 */
	public static int toInt(List<FileFlag> flags)
	{
		int result = 0;
		for (FileFlag flag : flags)
		{
			result |= flag.getValue();
		}
		return result;
	}
}

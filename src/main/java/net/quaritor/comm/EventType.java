/*
 * Event kinds with their integer codes. fromInt scans values() linearly and returns null for a
 * code that no constant carries, so callers must check for null.
 */
package net.quaritor.comm;

public enum EventType
{
	/**
	 * Codes are written in hex; 0X132 uses an uppercase X, which Java reads the same as 0x.
	 */
	CUSTOM_MESSAGE(0X132),
	ENTERED_GEOFENCE(0x13e),
	EXITED_GEOFENCE(0x13f),
	OUTGOING_BLOCKED(0x141),
	INCOMING_BLOCKED(0x142),
	DEVICE_ERROR(0x162),
	FEATURE_NOT_SUPPORTED(0x16e),

	MALWARE_APPLICATION_DETECTED(0x157),
	MALWARE_FILE_DETECTED(0x158),
	MALWARE_APPLICATION_QUARANTINE(0x15a),
	MALWARE_FILE_QUARANTINE(0x15b),
	WEBFILTER_URL_BLOCKED(0x15c),
	MALWARE_APPLICATION_RESTORE(0x15d),
	MALWARE_FILE_RESTORE(0xfa),
	ISA_VIOLATION(0x170),
	SCRIPT_COMMAND_UNSUPPORTED(0x11e);

	private final int type;

	EventType(int type)
	{
		this.type = type;
	}

	public int toInt()
	{
		return type;
	}

	public static EventType fromInt(int eventType)
	{
		EventType[] events = values();
		for (EventType element : events)
		{
			if (eventType == element.type)
			{
				return element;
			}
		}
		return null;
	}
}

/*
 * Notification message types with int codes. A static map built once from values() lets fromInt
 * look a code up directly, and it returns null for an unknown code.
 */
package net.quaritor.comm;

import java.util.HashMap;
import java.util.Map;

public enum MessageType
{
	CUSTOM_LOG(0),
	APP_CONTROL_NOTIFY(1),
	EVENT_LOG(2),
	DISCOVERY_LOG(3),
	CALL_BLOCK_NOTIFY(4),
	ALERT(5),
	CUSTOM_ALERT(6),
	GEOFENCE_LOG(7),
	EVENT_LOG_ACK(8),
	NOTIFY_TYPE_MAX(9),
	SHIELD_ALERT(10);

	private int value;

	private static final Map<Integer, MessageType> MESSAGE_TYPE_MAP = new HashMap<>();

	/**
	 * This runs after the enum constants exist, because Java initializes enum constants before the
	 * other static members.
	 */
	static
	{
		MessageType[] vals = values();

		for (MessageType val : vals)
		{
			MESSAGE_TYPE_MAP.put(val.toInt(), val);
		}
	}

	private MessageType(int val)
	{
		value = val;
	}

	public int toInt()
	{
		return value;
	}

	public static MessageType fromInt(int val)
	{
		return MESSAGE_TYPE_MAP.get(val);
	}
}

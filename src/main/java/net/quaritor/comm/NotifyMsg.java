package net.quaritor.comm;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.KeyValueStore;

/**
 * Event, log or alert sent by the device to the server (message type 27). Body: int notify type
 * ({@link MessageType}), int event code ({@link EventType}, 0 if none), int level, string device
 * id, string text, string parameters ("key=value;" pairs, empty if none).
 */
public class NotifyMsg extends BaseMsg {

	public static final int MSG_TYPE = 27;

	private String text = "";
	private String deviceId = "";
	private int eventType;
	private int notifyType;
	private int level;
	private final Map<String, Object> params = new LinkedHashMap<>();

	public NotifyMsg(Logger logger) {
		super(logger, MSG_TYPE);
	}

	public NotifyMsg(Logger logger, String text, String deviceId, EventType eventType) {
		this(logger, text, deviceId, eventType, MessageType.EVENT_LOG);
	}

	public NotifyMsg(Logger logger, String text, String deviceId, EventType eventType, MessageType messageType) {
		this(logger, text, deviceId, eventType, messageType, 0);
	}

	public NotifyMsg(Logger logger, String text, String deviceId, EventType eventType, MessageType messageType, int level) {
		this(logger);
		this.text = text == null ? "" : text;
		this.deviceId = deviceId == null ? "" : deviceId;
		this.eventType = eventType == null ? 0 : eventType.toInt();
		this.notifyType = messageType.toInt();
		this.level = level;
	}

	public NotifyMsg(Logger logger, String deviceId, KeyValueStore body, MessageType messageType) {
		this(logger);
		this.deviceId = deviceId == null ? "" : deviceId;
		this.notifyType = messageType.toInt();
		params.putAll(body.getValues());
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public String getText() {
		return text;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public int getEventType() {
		return eventType;
	}

	public MessageType getNotifyType() {
		return MessageType.fromInt(notifyType);
	}

	public int getLevel() {
		return level;
	}

	@Override
	protected boolean writeBody(BinaryBuffer buffer) throws IOException {
		buffer.writeInt(notifyType);
		buffer.writeInt(eventType);
		buffer.writeInt(level);
		buffer.writeString(deviceId);
		buffer.writeString(text);
		KeyValueStore store = new KeyValueStore();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			store.put(entry.getKey(), entry.getValue());
		}
		buffer.writeString(params.isEmpty() ? "" : store.serialize());
		return true;
	}

	@Override
	protected boolean readBody(BinaryBuffer buffer) throws IOException {
		notifyType = buffer.readInt();
		eventType = buffer.readInt();
		level = buffer.readInt();
		deviceId = buffer.readString();
		text = buffer.readString();
		params.clear();
		String data = buffer.readString();
		if (!data.isEmpty()) {
			params.putAll(new KeyValueStore(data).getValues());
		}
		return true;
	}

	@Override
	public String toString() {
		return "NotifyMsg{type=" + notifyType + ", event=" + eventType + ", level=" + level + ", device=" + deviceId
				+ ", text=" + text + ", params=" + params + "}";
	}
}

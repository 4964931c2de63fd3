/*
 * Event-log message bound for the server, holding text, an event category and a severity level.
 * The factory methods wrap a new instance in a bus message on the event_log topic. toNotifyMessage
 * converts it into an EVENT_LOG NotifyMsg that carries the level's int code. Category and level
 * cross the parcel as int codes.
 */
package net.quaritor.mobicontrol.dsmessage;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import net.quaritor.comm.EventType;
import net.quaritor.comm.MessageType;
import net.quaritor.comm.NotifyMsg;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;

import org.jetbrains.annotations.NotNull;

/**
 * Holds single DS message.
 * Converts to net.quaritor.comm.NotifyMsg.
 */
public class DsMessage implements ServerMessage {
	private final String text;
    private final EventType category;
    private final MessageLevel level;

    /**
     * Reads in the order writeToParcel writes: text, category code, then level code. An unknown
     * level code becomes INFO.
     */
    public DsMessage(Parcel in) {
		this.text = in.readString();
        this.category = EventType.fromInt(in.readInt());
        this.level = MessageLevel.fromInt(in.readInt());
	}

    private DsMessage(final String text, EventType category, MessageLevel level) {
		this.text = text;
        this.category = category;
        this.level = level;
	}

	/**
	 * INFO-level shortcut, used for example by the key store command's state report.
	 */
	public static Message2 createInfoBusMessage(final String message, EventType category) {
		return createLeveledBusMessage(message, category, MessageLevel.INFO);
	}

    public static Message2 createLeveledBusMessage(final String message, EventType category, MessageLevel level) {
        return new DsMessage(message, category, level).toBusMessage();
    }

    @Override
	public Message2 toBusMessage() {
        Bundle data = new Bundle();
        data.putParcelable(ServerMessage.MESSAGE_KEY, this);

        return new Message2(
                "net.quaritor.mobicontrol.dsNotification.event_log",
                "",
                data
        );
	}

    @Override
	public NotifyMsg toNotifyMessage(final Logger logger, @NotNull final String deviceId) {
		return new NotifyMsg(logger, text, deviceId, category, MessageType.EVENT_LOG, level.toInt());
	}

    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(text);
        // category must be non-null here, because toInt is called on it.
        dest.writeInt(category.toInt());
        dest.writeInt(level.toInt());
	}

	public static final Parcelable.Creator<DsMessage> CREATOR = new Parcelable.Creator<DsMessage>() {
		public DsMessage createFromParcel(final Parcel in) {
			return new DsMessage(in);
		}

		public DsMessage[] newArray(final int size) {
			return new DsMessage[size];
		}
	};
}

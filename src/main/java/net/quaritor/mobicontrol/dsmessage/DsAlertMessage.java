/*
 * Alert bound for the server, stored as one flattened key-value string. The private constructor
 * writes the report id, heartbeat sequence, response type and indexed trigger pairs into a
 * KeyValueStore and keeps only its string form. That string is the only field written to the
 * parcel. This lets the object travel on the bus under the alert topic and later be rebuilt into
 * an ALERT NotifyMsg for a given device id.
 */
package net.quaritor.mobicontrol.dsmessage;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import net.quaritor.comm.MessageType;
import net.quaritor.comm.NotifyMsg;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.util.KeyValueStore;

import org.jetbrains.annotations.NotNull;

/**
 * Holds single DS message.
 * Converts to net.quaritor.comm.NotifyMsg.
 */
public final class DsAlertMessage implements ServerMessage {
    private final String body;

    DsAlertMessage(final Parcel in) {
        body = in.readString();
    }

    private DsAlertMessage(final String reportId, final String heartbeatSequence, final String responseType,
                          final Iterable<TriggeredEvent> triggers) {
        final KeyValueStore kv = new KeyValueStore();
        kv.putString("RID", reportId);
        kv.putString("SEQ", heartbeatSequence);
        kv.putString("T", responseType);
        int triggerIndex = 0;
        // Triggers are numbered from 0; for example, two triggers produce keys I0, V0, I1 and V1.
        // An empty iterable adds no trigger keys.
        for (TriggeredEvent trigger : triggers) {
            kv.putString("I" + triggerIndex, trigger.getEventId());
            kv.putString("V" + triggerIndex, trigger.getValue());
            ++triggerIndex;
        }
        body = kv.toString();
    }

    public static Message2 createAlertBusMessage(String reportId, String heartbeatSequence,
                                                 String responseType, Iterable<TriggeredEvent> triggers) {
        return new DsAlertMessage(reportId, heartbeatSequence, responseType, triggers).toBusMessage();
    }

    @Override
    @NotNull
    public NotifyMsg toNotifyMessage(final Logger logger, @NotNull final String deviceId) {
        // The stored body is parsed back into a new KeyValueStore on every call.
        return new NotifyMsg(logger, deviceId, new KeyValueStore(body), MessageType.ALERT);
    }

    @Override
    @NotNull
    public Message2 toBusMessage() {
        Bundle data = new Bundle();
        data.putParcelable(ServerMessage.MESSAGE_KEY, this);

        // This topic is one that DsMessageListener subscribes to. The action is left empty.
        return new Message2(
                "net.quaritor.mobicontrol.dsNotification.alert",
                "",
                data
        );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(body);
    }

    public static final Parcelable.Creator<DsAlertMessage> CREATOR = new Parcelable.Creator<DsAlertMessage>() {
        public DsAlertMessage createFromParcel(final Parcel in) {
            return new DsAlertMessage(in);
        }

        public DsAlertMessage[] newArray(final int size) {
            return new DsAlertMessage[size];
        }
    };
}

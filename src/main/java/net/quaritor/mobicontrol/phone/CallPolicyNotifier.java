/*
 * Reports a blocked call in up to three ways: a long toast for the user, a NotifyMsg sent to the
 * server through the message queue, and an info entry in the event journal. The policy's
 * notifyUser and notifyServer flags switch the first two, while the journal entry is written on
 * every call. The user and journal texts share one localized message chosen by call direction; the
 * server gets a separate phone-number message plus the device id and a direction-specific event
 * type.
 */
package net.quaritor.mobicontrol.phone;

import android.content.Context;
import android.widget.Toast;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.EventType;
import net.quaritor.comm.NotifyMsg;
import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.deviceinfo2.HardwareInfo;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

public class CallPolicyNotifier {

    /**
     * Substituted when the number is null. CallPolicyProcessor never passes null, since it already
     * replaces empty numbers with the first placeholder.
     */
    @Legacy
    static final String UNKNOWN = "unknown/private number";

    private final ControllableMessageQueue connection;
    private final Logger logger;
    private final Context context;
    private final HardwareInfo hardwareInfo;
    private final EventJournal eventJournal;

    @Inject
    public CallPolicyNotifier(ControllableMessageQueue connection, Context context,
                              Logger logger, HardwareInfo hardwareInfo, EventJournal eventJournal) {
        this.connection = connection;
        this.logger = logger;
        this.context = context;
        this.hardwareInfo = hardwareInfo;
        this.eventJournal = eventJournal;
    }

    public void notify(boolean incoming, String number, CallPolicy policy) {
        if (policy.isNotifyUser()) {
            notifyUser(incoming, number);
        }

        if (policy.isNotifyServer()) {
            notifyServer(incoming, number);
        }
        // Runs after the toast and the server send; a failed server send is caught inside
        // notifyServer, so the journal entry is still written.
        eventJournal.logInfo(getStringCallBlocked(incoming, number));
    }

    private void notifyUser(boolean incoming, String number) {
        String stringCallBlocked = getStringCallBlocked(incoming, number);
        // Toast needs a thread with a Looper, which is why CallPolicyProcessor calls notify
        // through its Handler.
        Toast.makeText(context, stringCallBlocked, Toast.LENGTH_LONG).show();
    }

    @Legacy
    String getStringCallBlocked(boolean incoming, String number) {
        String number2 = number;
        if (number2 == null) {
            number2 = UNKNOWN;
        }

        // The outgoing text is built first and replaced for incoming calls; both resources take
        // the number as their format argument.
        String str = context.getString(StringResourceIds.str_outgoing_call_blocked, number2);
        if (incoming) {
            str = context.getString(StringResourceIds.str_incoming_call_blocked, number2);
        }
        return str;
    }

    private void notifyServer(boolean incoming, String number) {
        String stringServerCallBlocked = getStringServerCallBlocked(number);

        EventType outgoing = EventType.OUTGOING_BLOCKED;
        if (incoming) {
            outgoing = EventType.INCOMING_BLOCKED;
        }

        // Carries the device id from HardwareInfo so the server can tell which device blocked the
        // call.
        NotifyMsg msg = new NotifyMsg(logger, stringServerCallBlocked, hardwareInfo.getDeviceId3(), outgoing);
        try {
            connection.send(msg);
        } catch (IOException e) {
            // Only IOException is caught here; the failure is logged and not rethrown.
            logger.error("Failed to notify server. Reason: " + e.getMessage(), e);
        }
    }

    @Legacy
    String getStringServerCallBlocked(String number) {
        String phNumber = number;
        if (phNumber == null) {
            phNumber = UNKNOWN;
        }
        return context.getString(StringResourceIds.str_phone_number, phNumber);
    }

}

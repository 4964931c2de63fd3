/*
 * Sorts incoming SMS PDUs by whether their decoded body starts with "%MC%". Marked messages have
 * that header stripped, are written to the event journal and are shown as a notification that
 * opens Main. Unmarked PDUs are only collected. When no unmarked PDU remains, the broadcast is
 * aborted so that later receivers never see it. Each PDU is checked on its own, so in a multipart
 * SMS only the part that begins with the header counts as ours.
 */
package net.quaritor.mobicontrol.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.annotation.Setting;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.notification.NotificationBuilder;
import net.quaritor.mobicontrol.notification.NotificationMessageManager;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.ui.Main;

/**
 * Broadcast receiver that listens to incoming SMS messages.
 *
 */
@Setting(name = "android.permission.RECEIVE_SMS", type = BroadcastReceiver.class)
public class SmsReceiver extends ProtectedBroadcastReceiver {

    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    private static final String INTENT_PARAM = "pdus";
    private static final String SMS_HEADER_PATTERN = "%MC%";

    @Inject
    private EventJournal journal;

    @Inject
    private NotificationMessageManager notificationMessageManager;

    @Inject
    private Logger logger;

    private Context context;

    @Override
    public void onProcess(final Context context, final Intent intent) {
        // This fills the @Inject fields on every broadcast, before logger, journal or the
        // notification manager are used; without it they stay null.
        BaseApplication.getInjector().injectMembers(this);

        // The context is kept for processSmsMessage, which needs it for resources and the
        // notification intent.
        this.context = context;

        // Other actions fall through untouched, so they are never aborted.
        if (intent.getAction().equals(SMS_RECEIVED)) {
            final Bundle bundle = intent.getExtras();
            if (bundle == null) {
                logger.errorFormat("[SmsReceiver][onProcess] - bundle is null!");
                return;
            }

            // "pdus" holds an array whose elements are raw PDU byte arrays, one per SMS part.
            final Object[] pdus = (Object[]) bundle.get(INTENT_PARAM);
            if (pdus == null) {
                logger.errorFormat("[SmsReceiver][onProcess] - pdus is null!");
                return;
            }

            final List<Message> ourMessages = new ArrayList<Message>();
            final List<Object> otherMessages = getMessages(ourMessages, pdus);

            for (final Message m : ourMessages) {
                processSmsMessage(m);
            }

            // This is logged only when at least one marked message exists and no other message
            // does, which is the case that gets aborted below.
            if (!ourMessages.isEmpty() && otherMessages.isEmpty()) {
                logger.errorFormat("[SmsReceiver][onProcess] - Our messages [%s] other messages [%d]. Broadcast cancelled " +
                        "- other messages will not be processed!", ourMessages.size(), otherMessages.size());
            }

            // An empty pdus array also leads to an abort. Example: two PDUs, both starting with
            // "%MC%", are aborted. One marked and one plain PDU are not aborted, so other
            // receivers also get the marked one.
            if (otherMessages.isEmpty()) {
                this.abortBroadcast();
            }
        }
    }

    /**
     * Get messages from given PDU array. Sorts them depending on whether the message
     * starts with the agent's SMS header or not.
     *
     * @param ourMessages    messages addressed to this agent
     * @param pdus           Array of PDUs as it was given in incoming broadcast
     * @return List of PDUs of all other messages
     */
    private static List<Object> getMessages(final List<Message> ourMessages, final Object[] pdus) {
        final List<Object> otherMessages = new ArrayList<Object>();
        for (final Object pdu : pdus) {
            // Each element is cast to byte[] and decoded separately; a different element type
            // would throw ClassCastException, which the wrapper catches and logs.
            final SmsMessage m = SmsMessage.createFromPdu((byte[]) pdu);
            final String body = m.getMessageBody();
            // A PDU with a null body is treated as someone else's message.
            if (body != null && isOurMessage(body)) {
                // The header is cut off and whitespace trimmed. For example, "%MC%  Lock now "
                // becomes "Lock now".
                ourMessages.add(new Message(body.substring(SMS_HEADER_PATTERN.length()).trim(), m));
            } else {
                otherMessages.add(pdu);
            }
        }
        return otherMessages;
    }

    private static boolean isOurMessage(final String body) {
        // The match is case-sensitive and only at the very start, so "  %MC%x" is not ours.
        return body.startsWith(SMS_HEADER_PATTERN);
    }

    /**
     * Processing a single SMS that is addressed to this agent.
     *
     * @param m message addressed to this agent
     */
    private void processSmsMessage(final Message m) {

        logger.infoFormat("receive new sms [%s]", m);

        // The journal gets the same generic text for every SMS; the message body appears only in
        // the notification and the info log.
        final String eventLogMessage = context.getResources().getString(StringResourceIds.str_eventlog_sms_received);

        this.journal.logInfo(eventLogMessage);

        final Intent activityIntent = new Intent(context, Main.class);

        final NotificationBuilder notification = NotificationBuilder
                .builder()
                .setMessage(m.getText())
                .setIntent(activityIntent)
                .autoCancel()
                .withSound()
                .withVibration()
                .build();

        this.notificationMessageManager.showNotification(notification);

        logger.info("receive new sms ---");
    }

    /**
     * SMS message addressed to this agent
     */
    static class Message {
        /**
         * Holds the body with the header removed, alongside the decoded SmsMessage.
         */
        private final String text;
        private final SmsMessage smsMessage;

        Message(final String text, final SmsMessage m) {
            this.text = text;
            this.smsMessage = m;
        }

        public String getText() {
            return text;
        }

        public SmsMessage getSmsMessage() {
            return smsMessage;
        }

        @Override
        public String toString() {
            // This is the text the infoFormat call in processSmsMessage prints.
            return String.format("Sms Message from[%s] body[%s]", getSmsMessage().getDisplayOriginatingAddress(), getText());
        }
    }
}

/*
 * Broadcast receiver for LG MDM email intents. It logs intents with no action and config-changed
 * intents, and it republishes EAS config-error intents on the message bus under the email error
 * topic, with the intent's extras as the message data.
 */
package net.quaritor.mobicontrol.email.popimap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;

class LgPopImapConfigReceiver extends BroadcastReceiver {

    private final MessageBus messageBus;
    private final Logger logger;

    LgPopImapConfigReceiver(final MessageBus bus, final Logger logger) {
        this.messageBus = bus;
        this.logger = logger;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // Checked first so that the equals calls below never run on a null action.
        if (intent.getAction() == null) {
            logger.infoFormat("[%s] POP3/IMAP - No Action specified.", getClass().getSimpleName());
        } else if (intent.getAction().equals("com.lge.mdm.intent.action.EMAIL_ACCOUNT_CONFIG_CHANGED")) {
            logger.infoFormat("[%s] POP3/IMAP email config changed.", getClass().getSimpleName());
        } else if (intent.getAction().equals("com.lge.mdm.intent.action.EMAIL_EAS_CONFIG_ERROR")) {
            final Message2 message = Message2.create("net.quaritor.mobicontrol.email.error.Processor", null, intent.getExtras());
            messageBus.publish(message);
        }
    }
}

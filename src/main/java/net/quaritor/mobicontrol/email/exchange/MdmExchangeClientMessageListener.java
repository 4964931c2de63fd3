/*
 * Listens on the message bus for the e-mail-configured topic and, on each such message, launches
 * the stock e-mail client's launcher activity; the message contents are not read.
 */
package net.quaritor.mobicontrol.email.exchange;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;

import org.jetbrains.annotations.NotNull;

@SubscriberMarker
public class MdmExchangeClientMessageListener {
    /**
     * Package whose launch intent is requested from the package manager.
     */
    private static final String EMAIL_PACKAGE = "com.android.email";

    private final Context context;
    private final Logger logger;


    @Inject
    public MdmExchangeClientMessageListener(@NotNull final Context context, @NotNull final Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.samsung.email.CONFIGURED"))
    public void onEmailConfigured(Message2 message) throws MessageDeliveryException {
        logger.debug("[MdmExchangeClientMessageListener][onEmailConfigured] - starting email client");

        final Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(EMAIL_PACKAGE);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Context that
        // need not be an Activity, and Android rejects such starts without it.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchIntent);
    }
}

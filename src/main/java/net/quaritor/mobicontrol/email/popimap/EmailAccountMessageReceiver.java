/*
 * Carries email account create, update and delete events over the message bus. buildAccountMessage
 * packs section, address and container into a Bundle under the EMAIL_ACCOUNT topic, with the event
 * as the action. receive unpacks the same keys into an EmailAccountLocation and calls the matching
 * abstract handler, so subclasses implement only the three hooks.
 */
package net.quaritor.mobicontrol.email.popimap;

import android.os.Bundle;

import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;

@Subscribe(targets = @MessageTarget(topic = EmailAccountMessageReceiver.ACTION_ACCOUNT))
public abstract class EmailAccountMessageReceiver implements MessageListener {

    public static final String ACTION_ACCOUNT = "net.quaritor.mobicontrol.EMAIL_ACCOUNT";

    public static final String ACTION_CREATE = "create";
    public static final String ACTION_UPDATE = "update";
    public static final String ACTION_DELETE = "delete";

    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_CONTAINER = "container";
    public static final String EXTRA_SECTION = "section";

    /**
     * Round trip: a message built here with action "update" reaches onUpdate with the same three
     * strings.
     */
    public static Message2 buildAccountMessage(
            final String action,
            final String section,
            final String email,
            final String container) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_EMAIL, email);
        extras.putString(EXTRA_CONTAINER, container);
        extras.putString(EXTRA_SECTION, section);
        return new Message2(ACTION_ACCOUNT, action, extras);
    }

    @Override
    public void receive(final Message2 msg) {

        if (msg.matchesTopic(EmailAccountMessageReceiver.ACTION_ACCOUNT)) {
            // Bundle.getString returns null for a missing key, and EmailAccountLocation accepts
            // nulls; getSectionPath treats a null container as no container.
            final String email = msg.getData().getString(EXTRA_EMAIL);
            final String container = msg.getData().getString(EXTRA_CONTAINER);
            final String section = msg.getData().getString(EXTRA_SECTION);
            EmailAccountLocation location = new EmailAccountLocation(section, email, container);
            // An action other than the three constants is dropped without any handler call.
            if (msg.hasAction(ACTION_CREATE)) {
                onCreate(location);
            } else if (msg.hasAction(ACTION_UPDATE)) {
                onUpdate(location);
            } else if (msg.hasAction(ACTION_DELETE)) {
                onDelete(location);
            }
        }
    }

    protected abstract void onCreate(final EmailAccountLocation accountLocation);
    protected abstract void onUpdate(final EmailAccountLocation accountLocation);
    protected abstract void onDelete(final EmailAccountLocation accountLocation);
}

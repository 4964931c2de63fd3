/*
 * Opens the email password dialog as a modal activity for each message received on the pending
 * EMAIL topic. The dialog's intent is built from the message's extra data. Its collaborators come
 * through the injected constructor and are handed to the launcher base class.
 */
package net.quaritor.mobicontrol.email.popimap.activity;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.modalactivity.ModalDialogFactory;
import net.quaritor.mobicontrol.pendingaction.PendingActionLauncher;

import org.jetbrains.annotations.NotNull;

/**
 * The annotation subscribes this listener to the pending EMAIL policy topic, so messages on it are
 * delivered to receive.
 */
@Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.policy.messagebus.pending.EMAIL"))
public class EmailPasswordPendingAction extends PendingActionLauncher {

    @Inject
    public EmailPasswordPendingAction(@NotNull final ModalDialogFactory modalDialogFactory,
                                      @NotNull final Context context,
                                      @NotNull final Logger logger) {
        super(context, logger, modalDialogFactory);
    }

    @Override
    public void receive(Message2 message) {
        // The base class handles the message first; only then is the dialog intent built and
        // opened through the modal activity manager.
        super.receive(message);
        Intent intent = createIntent(EmailPasswordDialogActivity.class, message.getExtraData());
        getModalActivityManager().create(getContext(), intent);
    }
}

/*
 * Receives messages on the EAS pending-action topic named in @Subscribe. For each message it opens
 * EasPasswordDialogActivity through the modal activity manager, using an intent built from the
 * message's data. The base launcher handles each message first. Guice supplies the context, logger
 * and dialog factory through the injected constructor.
 */
package net.quaritor.mobicontrol.email.exchange.activity;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.modalactivity.ModalDialogFactory;
import net.quaritor.mobicontrol.pendingaction.PendingActionLauncher;

import org.jetbrains.annotations.NotNull;

@Subscribe(
        targets = @MessageTarget(
                topic = "net.quaritor.mobicontrol.policy.messagebus.pending.EAS"))
public class EasPendingAction extends PendingActionLauncher {

    @Inject
    public EasPendingAction(@NotNull Context context, @NotNull Logger logger, @NotNull ModalDialogFactory factory) {
        super(context, logger, factory);
    }

    @Override
    public void receive(Message2 message) {
        super.receive(message);
        // The message's data goes into createIntent, so whatever the sender put there is what the
        // dialog activity is started with.
        Intent intent = createIntent(EasPasswordDialogActivity.class, message.getData());
        getModalActivityManager().create(getContext(), intent);
    }
}

/*
 * Handles the encryption pending-action bus message. After the base launcher's own handling, it
 * builds an intent for StorageEncryptionDialogActivity carrying the message's extra data and shows
 * it through the modal activity manager.
 */
package net.quaritor.mobicontrol.encryption;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.modalactivity.ModalDialogFactory;
import net.quaritor.mobicontrol.pendingaction.PendingActionLauncher;
import net.quaritor.mobicontrol.ui.StorageEncryptionDialogActivity;

@Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.policy.messagebus.pending.ENCRYPTION"))
public class StorageEncryptionPendingAction extends PendingActionLauncher {

    @Inject
    public StorageEncryptionPendingAction(Context context, Logger logger, ModalDialogFactory modalDialogFactory) {
        super(context, logger, modalDialogFactory);
    }

    @Override
    public void receive(Message2 message) {
        super.receive(message);
        // The dialog receives the message's extra data through createIntent, so whatever the
        // sender put there reaches StorageEncryptionDialogActivity.
        final Intent intent = createIntent(StorageEncryptionDialogActivity.class, message.getExtraData());
        getModalActivityManager().create(getContext(), intent);
    }
}

/*
 * Listens on the pending-password bus topic and, when a password policy is stored, opens a modal
 * dialog activity asking the user to change the device password. The message's data bundle is
 * passed to the dialog as intent extras. Whether the dialog opens depends on both the reported
 * status and a live check of the current password.
 */
package net.quaritor.mobicontrol.auth;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.modalactivity.ModalDialogFactory;
import net.quaritor.mobicontrol.pendingaction.PendingActionLauncher;
import net.quaritor.mobicontrol.ui.PasswordPolicyDialogActivity;

/** Prompts end-user for password change used when the password does not meet the security requirements. */
@Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.policy.messagebus.pending.PASSWORD"))
public class PasswordPolicySetupEventListener extends PendingActionLauncher {

    private final PasswordPolicyStorage storage;
    private final PasswordPolicyManager passwordPolicyManager;

    @Inject
    public PasswordPolicySetupEventListener(final Context context,
                                            final PasswordPolicyStorage storage,
                                            final Logger logger,
                                            final ModalDialogFactory modalDialogFactory,
                                            final PasswordPolicyManager passwordPolicyManager) {
        super(context, logger, modalDialogFactory);
        this.storage = storage;
        this.passwordPolicyManager = passwordPolicyManager;
    }

    @Override
    public void receive(final Message2 message) {
        // The base launcher handles the message first, and the dialog decision below runs after it
        // on every message.
        super.receive(message);
        // A missing status key reads as 0, which leaves the decision to the sufficiency check
        // alone.
        final int setupStatus = message.getData().getInt("password_status", 0);
        final Intent intent = createIntent(PasswordPolicyDialogActivity.class, message.getData());
        // No dialog opens while the stored policy has UNSPECIFIED quality, whatever the status.
        // For example, status 2 with stored quality UNSPECIFIED shows nothing, while status 0 with
        // a stored alphanumeric quality shows the dialog only if the current password falls short.
        if (storage.read().getPasswordQuality() != DefaultPasswordQuality.UNSPECIFIED) {
            if (setupStatus != 0 || !passwordPolicyManager.isActivePasswordSufficient()) {
                getModalActivityManager().create(getContext(), intent);
            }
        }
    }
}

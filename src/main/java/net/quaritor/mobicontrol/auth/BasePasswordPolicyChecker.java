/*
 * Shared base for password policy checkers, where subclasses decide whether the policy is accepted
 * and supply a status code, a pending-action type and a message resource. When a pending action is
 * requested, the base builds a message-bus message carrying the status and registers a
 * PendingAction with the manager, using a common title and the subclass message.
 */
package net.quaritor.mobicontrol.auth;

import android.content.Context;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.modalactivity.ModalDialogFactory;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingAction2;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.policy.AbstractPolicyChecker;
import net.quaritor.mobicontrol.policy.PolicyScheduler;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

import org.jetbrains.annotations.NotNull;

public abstract class BasePasswordPolicyChecker extends AbstractPolicyChecker {

    private final PendingActionManager pendingActionManager;

    @Inject
    public BasePasswordPolicyChecker(@NotNull final Logger logger,
            @NotNull final ModalDialogFactory dialogFactory,
            @NotNull final PendingActionManager pendingActionManager) {
        super(dialogFactory, logger);
        this.pendingActionManager = pendingActionManager;
    }

    /**
     * Packs the subclass status under "password_status" into a message on the pending-password
     * topic with an empty second argument; a new message is built each time an action is added.
     */
    private Message2 createMessage() {
        final Bundle bundle = new Bundle();
        bundle.putInt("password_status", getPasswordStatus());
        return Message2.create("net.quaritor.mobicontrol.policy.messagebus.pending.PASSWORD", "", bundle);
    }

    /**
     * Stored in the message bundle; the checkers in this package return 1 for expiring and 2 for
     * expired.
     */
    protected abstract int getPasswordStatus();

    @Override
    public abstract String getAction();

    @Override
    public abstract PolicyScheduler getScheduler();

    /**
     * Returns a string resource id, not text; addPendingAction resolves it with the supplied
     * context.
     */
    public abstract int getMessage();

    @Override
    public void addPendingAction(final Context context) {
        final Message2 message = createMessage();
        // The title is always the shared password-policy string; only the type, body and message
        // come from the subclass.
        final PendingAction pendingAction = new PendingAction(getPendingActionType(),
                context.getString(StringResourceIds.str_pending_password_policy),
                context.getString(getMessage()),
                message);
        pendingActionManager.addAction(pendingAction);
    }

    protected abstract PendingAction2 getPendingActionType();

    @Override
    public abstract boolean isPolicyAccepted();
}

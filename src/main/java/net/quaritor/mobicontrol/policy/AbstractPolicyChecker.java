/*
 * Base for policy checkers that tracks the modal dialog a subclass opens to ask the user to act.
 */
package net.quaritor.mobicontrol.policy;

import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.dialog.ModalDialog;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.modalactivity.ModalDialogFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract class for policy checker
 */
public abstract class AbstractPolicyChecker implements PolicyChecker {

    private final ModalDialogFactory modalActivityManager;
    /**
     * Null until startModalDialog runs; each call replaces it, so only the latest dialog counts
     * toward a pending action.
     */
    private ModalDialog modalDialog;

    private final Logger logger;

    protected AbstractPolicyChecker(@NotNull final ModalDialogFactory modalActivityManager, @NotNull final Logger logger) {
        this.modalActivityManager = modalActivityManager;
        this.logger = logger;
    }

    @Override
    public boolean isUserActionPending() {
        // When there is no dialog, or the dialog is neither queued nor active, no action is
        // pending, which lets the broadcast receiver request a new one.
        return modalDialog != null && (modalDialog.isQueued() || modalDialog.isActive());
    }

    protected void startModalDialog(Context context, Intent intent) {
        modalDialog = modalActivityManager.create(context, intent);
    }

    public Logger getLogger() {
        return logger;
    }
}

/*
 * Dismiss listener that reports the dialog's dismissal to GenericLockdownPendingActionActivity as
 * an OK press and then runs the parent listener's dismiss handling.
 */
package net.quaritor.mobicontrol.lockdown;

import android.content.DialogInterface;

import net.quaritor.mobicontrol.ui.PolicyDialogActivity;

/**
 * Dismiss listener which confirms the message box of {@link GenericLockdownPendingActionActivity}.
 */
class GenericLockdownDismissListener extends PolicyDialogActivity.InternalOnDismissListener {

    final GenericLockdownPendingActionActivity activity;

    GenericLockdownDismissListener(GenericLockdownPendingActionActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs before super.onDismiss, so the activity handles the OK before the parent's dismiss
        // logic.
        activity.onMessageBoxOkPressed();
        super.onDismiss(dialog);
    }
}

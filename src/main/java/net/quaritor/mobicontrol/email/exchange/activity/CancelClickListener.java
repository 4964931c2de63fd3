/*
 * Cancel button handler that dismisses the dialog, marks the activity as cancelled and then
 * finishes it. The flag is set before finish, so it is already in place when finishing starts.
 */
package net.quaritor.mobicontrol.email.exchange.activity;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final EasPasswordDialogActivity activity;

    CancelClickListener(final EasPasswordDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.dialogCancelled = true;
        activity.finish();
    }
}

/*
 * Click handler that calls cancel() rather than dismiss(), so the dialog's OnCancelListener, if
 * one is set, runs as well.
 */
package net.quaritor.mobicontrol;

import android.content.DialogInterface;

class CancelOnClickListener implements DialogInterface.OnClickListener {

    final EnrollmentProgressController controller;

    CancelOnClickListener(EnrollmentProgressController controller){
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}

package net.quaritor.mobicontrol;

import android.content.DialogInterface;

/**
 * On dialog cancel, asks the given EnrollmentProgressController to unenroll; a button using
 * CancelOnClickListener on the same dialog leads here.
 */
class UnenrollOnCancelListener implements DialogInterface.OnCancelListener {

    final EnrollmentProgressController controller;

    UnenrollOnCancelListener(EnrollmentProgressController controller){
        this.controller = controller;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        controller.unenroll();
    }

}

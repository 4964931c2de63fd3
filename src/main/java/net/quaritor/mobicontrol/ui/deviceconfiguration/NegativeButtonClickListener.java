/*
 * The Cancel handler for the re-enroll dialog; it only dismisses the dialog.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

import android.content.DialogInterface;

class NegativeButtonClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dlg, int which) {
        dlg.dismiss();
    }
}

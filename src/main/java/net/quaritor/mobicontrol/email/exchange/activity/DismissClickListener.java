/*
 * Button handler that only dismisses the dialog, leaving the activity running and its fields
 * untouched.
 */
package net.quaritor.mobicontrol.email.exchange.activity;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

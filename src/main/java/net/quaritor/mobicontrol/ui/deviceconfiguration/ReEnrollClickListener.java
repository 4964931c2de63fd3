/*
 * Handles confirmation of re-enrollment. It closes the dialog, shows a non-cancelable spinner, and
 * then sends the unenroll commands. The spinner is stored in the fragment's progressDialog field
 * so that onPause can dismiss it.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.ui.dialog.SafeProgressDialog;

class ReEnrollClickListener implements DialogInterface.OnClickListener {
    final DeviceConfigurationFragment fragment;

    ReEnrollClickListener(final DeviceConfigurationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        dlg.dismiss();
        showProgressDialog();
        fragment.sendUnenrollMessages();
    }

    private void showProgressDialog() {
        // Any earlier spinner is dismissed first, so that one replaced in the shared field is not
        // left showing without a reference.
        if (fragment.progressDialog != null) {
            fragment.progressDialog.dismiss();
        }

        fragment.progressDialog = new SafeProgressDialog(fragment.getActivity());
        fragment.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        fragment.progressDialog.setMessage(fragment.getString(StringResourceIds.processing));
        fragment.progressDialog.setCancelable(false);
        fragment.progressDialog.show();
    }
}

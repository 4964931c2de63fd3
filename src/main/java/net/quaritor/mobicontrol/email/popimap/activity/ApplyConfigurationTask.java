/*
 * Sends the credentials typed into the password dialog to the processor as an
 * "apply_configuration" bus message, off the UI thread. onPreExecute swaps the edit area for the
 * progress area and reads the UI. doInBackground copies the dialog's fields into a Bundle and
 * sends it. onPostExecute then finishes the dialog, so the dialog closes whether or not the send
 * succeeded.
 */
package net.quaritor.mobicontrol.email.popimap.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBusException;

class ApplyConfigurationTask extends AsyncTask<Object, Object, Object> {
    final EmailPasswordDialogActivity dialog;

    ApplyConfigurationTask(EmailPasswordDialogActivity dialog) {
        this.dialog = dialog;
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            dialog.logger.debug("Creating new Android IMAPPOP3 Email account");

            Bundle bundle = new Bundle();
            bundle.putString("emailSettingsId", dialog.emailSettingsId);
            bundle.putString("emailAddress", dialog.emailAddress);
            bundle.putString("emailUserName", dialog.emailUserName);
            bundle.putString("emailPassword", dialog.emailPassword);

            // When the dialog marks in and out credentials as the same, the incoming user name and
            // password are also sent as the outgoing pair, so both out keys are put in either
            // branch.
            if (dialog.isSameInOutCredentials) {
                bundle.putString("emailOutUserName", dialog.emailUserName);
                bundle.putString("emailOutPassword", dialog.emailPassword);
            } else {
                bundle.putString("emailOutUserName", dialog.emailOutUserName);
                bundle.putString("emailOutPassword", dialog.emailOutPassword);
            }

            Message2 message = new Message2(dialog.notificationDestination, "apply_configuration", bundle);

            dialog.messageBus.sendMessage(message);
        } catch (MessageBusException e) {
            dialog.logger.debug(e.toString());
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        dialog.editBlock.setVisibility(View.GONE);
        dialog.progressBlock.setVisibility(View.VISIBLE);

        // Called in onPreExecute, before the background step that reads the dialog's fields.
        dialog.getParametersFromUi();
    }

    @Override
    protected void onPostExecute(Object result) {
        dialog.finish();
    }
}

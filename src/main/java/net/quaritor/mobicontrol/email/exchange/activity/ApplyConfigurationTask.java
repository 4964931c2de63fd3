/*
 * Applies the dialog's account settings without blocking the UI. On the UI thread, onPreExecute
 * swaps the edit block for the progress block and calls readParametersFromUi. A worker thread then
 * sends activity.accountSettings over the message bus, and onPostExecute closes the activity as
 * not cancelled. The task reads and writes fields of the one activity it was built with.
 */
package net.quaritor.mobicontrol.email.exchange.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBusException;

class ApplyConfigurationTask extends AsyncTask<Object, Object, Object> {
    final EasPasswordDialogActivity activity;

    ApplyConfigurationTask(final EasPasswordDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(final Object... params) {
        activity.logger.debugFormat("Creating new Android EAS account: %s", activity.accountSettings.getEmailAddress());

        try {
            final Bundle data = new Bundle();
            data.putParcelable("settings", activity.accountSettings);
            // The settings travel as a Parcelable under the "settings" key, so the receiver has to
            // read that key.
            final Message message = new Message("net.quaritor.mobicontrol.eas.COMPLETE", "apply_configuration", data);
            activity.messageBus.sendMessage(message);
        } catch (MessageBusException e) {
            activity.logger.debug("No recipient for " + activity.notificationDestination + " destination from " + getClass().getSimpleName());
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        activity.editBlock.setVisibility(View.GONE);
        activity.progressBlock.setVisibility(View.VISIBLE);
        activity.readParametersFromUi();
    }

    @Override
    protected void onPostExecute(final Object result) {
        // Set to false here and to true in CancelClickListener, so this flag separates an applied
        // dialog from a cancelled one.
        activity.dialogCancelled = false;
        activity.finish();
    }

}

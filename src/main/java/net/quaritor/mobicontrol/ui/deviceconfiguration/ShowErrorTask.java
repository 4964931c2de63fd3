/*
 * Shows the given string resource as a long toast. The fragment posts this task to the UI thread,
 * and the task builds the toast with the application context.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

import android.widget.Toast;

class ShowErrorTask implements Runnable {
    final DeviceConfigurationFragment fragment;
    final int errorMessageId;

    ShowErrorTask(final DeviceConfigurationFragment fragment, final int errorMessageId) {
        this.fragment = fragment;
        this.errorMessageId = errorMessageId;
    }

    @Override
    public void run() {
        Toast.makeText(fragment.context.getApplicationContext(), fragment.getResourceString(errorMessageId), Toast.LENGTH_LONG).show();
    }
}

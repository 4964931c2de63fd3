/*
 * Sets the enrollment row's text on the UI thread. Unlike the other update tasks, it receives a
 * string resource id and resolves that id only when it runs.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

class UpdateEnrollmentStatusTask implements Runnable {
    final DeviceConfigurationFragment fragment;
    final int stateResourceId;

    UpdateEnrollmentStatusTask(DeviceConfigurationFragment fragment, int stateResourceId) {
        this.fragment = fragment;
        this.stateResourceId = stateResourceId;
    }

    @Override
    public void run() {
        fragment.enrollmentStatusItem.updateValue(fragment.getResourceString(stateResourceId));
    }
}

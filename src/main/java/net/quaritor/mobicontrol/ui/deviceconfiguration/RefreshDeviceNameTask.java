/*
 * Runs on the UI thread and makes the header row reload its device name; deviceConfigHeader must
 * already have been set by the list setup.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

class RefreshDeviceNameTask implements Runnable {
    final DeviceConfigurationFragment fragment;

    RefreshDeviceNameTask(final DeviceConfigurationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.deviceConfigHeader.refreshDeviceName();
    }
}

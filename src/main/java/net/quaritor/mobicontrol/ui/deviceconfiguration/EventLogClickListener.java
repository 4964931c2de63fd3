/*
 * Opens the event log when its row is clicked, by replacing the current fragment.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

class EventLogClickListener extends DeviceConfigClickListener {
    final DeviceConfigurationFragment fragment;

    EventLogClickListener(final DeviceConfigurationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick() {
        fragment.showEventLog();
    }
}

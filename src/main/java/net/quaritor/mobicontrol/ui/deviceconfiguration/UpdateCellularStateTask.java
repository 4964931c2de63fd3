/*
 * Writes a cellular status string, either carrier text or the unreachable message, into the
 * cellular row; the fragment posts it to the UI thread.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

class UpdateCellularStateTask implements Runnable {
    final DeviceConfigurationFragment fragment;
    final String cellStatus;

    UpdateCellularStateTask(final DeviceConfigurationFragment fragment, final String cellStatus) {
        this.fragment = fragment;
        this.cellStatus = cellStatus;
    }

    @Override
    public void run() {
        fragment.cellularStatusItem.updateValue(cellStatus);
    }
}

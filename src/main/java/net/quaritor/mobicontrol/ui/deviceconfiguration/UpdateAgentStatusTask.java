/*
 * Writes an already-resolved connection label into the agent status row; it is posted to the UI
 * thread by updateConnectionState, and only while the fragment is attached.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

class UpdateAgentStatusTask implements Runnable {
    final DeviceConfigurationFragment fragment;
    final String connectionState;

    UpdateAgentStatusTask(DeviceConfigurationFragment fragment, String connectionState) {
        this.fragment = fragment;
        this.connectionState = connectionState;
    }

    @Override
    public void run() {
        fragment.agentStatusItem.updateValue(connectionState);
    }
}

/*
 * Toggles the agent's server connection when the agent status row is clicked: based on the
 * fragment's cached connection state, it shows an interim "connecting" or "disconnecting" label
 * and then sends the matching service command over the message bus.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

import net.quaritor.mobicontrol.servicecontroller.ServiceCommand;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

class AgentStatusClickListener extends DeviceConfigClickListener {
    final DeviceConfigurationFragment fragment;

    AgentStatusClickListener(final DeviceConfigurationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    void onClick() {
        fragment.logger.debugFormat("[DeviceConfigurationFragment][agentStatusItem.onClick] agent connection status change requested, " +
                        "currently is disconnected: %s",
                fragment.connectionStatus.isDisconnected() ? "yes" : "no");

        // The choice uses the fragment's cached connectionStatus, which is refreshed only when
        // getConnectionStatusString runs, so it can lag behind the state machine.
        if (fragment.connectionStatus.isDisconnected()) {
            fragment.updateConnectionState(fragment.getResourceString(StringResourceIds.connecting));
            fragment.messageBus.send(ServiceCommand.CONNECT_SILENT.asMessage());
        } else {
            fragment.updateConnectionState(fragment.getResourceString(StringResourceIds.disconnecting));
            fragment.messageBus.send(ServiceCommand.DISCONNECT.asMessage());
        }
    }
}

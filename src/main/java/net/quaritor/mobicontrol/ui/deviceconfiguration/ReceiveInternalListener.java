/*
 * Lets the fragment receive message bus traffic. Each message is passed unchanged to
 * receiveInternal, and any MessageDeliveryException from there propagates back to the bus.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;

class ReceiveInternalListener implements MessageListener {
    final DeviceConfigurationFragment fragment;

    ReceiveInternalListener(final DeviceConfigurationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void receive(final Message2 message) throws MessageDeliveryException {
        fragment.receiveInternal(message);
    }
}

/*
 * Adapter that lets KioskActivity receive message-bus messages. receive forwards each message
 * unchanged to the activity's receiveInternal, and any MessageDeliveryException thrown there
 * propagates back to the bus.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;

class KioskMessageListener implements net.quaritor.mobicontrol.messagebus.MessageListener {
    final KioskActivity activity;

    KioskMessageListener(KioskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        activity.receiveInternal(message);
    }
}

/*
 * Keeps the stored location timeout in step with server configuration. On device-ready it stores
 * the LocateTimeout setting; on agent wipe it removes the stored value.
 */
package net.quaritor.mobicontrol.collector;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.util.KeyValueStore;

@Subscribe(targets = {
        @MessageTarget(topic = "net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"),
        @MessageTarget(topic = "net.quaritor.mobicontrol.agentWipe") // Clear stored settings on agent wipe
})
public class LocationTimeoutReceiver implements MessageListener {
    private final LocationTimeoutSettings settings;

    @Inject
    public LocationTimeoutReceiver(LocationTimeoutSettings settings) {
        this.settings = settings;
    }

    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        // The topic decides the action; a message with neither topic changes nothing.
        if (message.hasTopic("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY")) {
            applySettings(message);
        }
        else if (message.hasTopic("net.quaritor.mobicontrol.agentWipe")) {
            settings.clearTimeout();
        }
    }

    private void applySettings(Message2 message) {
        // The settings extra is parsed as key-value text. If getInteger yields null, setTimeout
        // stores the default of 40000 instead.
        KeyValueStore result = new KeyValueStore(message.getExtras().getString("settings"));
        Integer timeout = result.getInteger("LocateTimeout");
        settings.setTimeout(timeout);
    }
}

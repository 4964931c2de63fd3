/*
 * Base for substitution variables whose value is refreshed from message-bus events. The Subscribe
 * annotation lists the connection-state, post-startup, network, RSSI and Wi-Fi state topics.
 * Subclasses implement receive to recompute and store their value, which getValue then returns.
 */
package net.quaritor.mobicontrol.deviceinfo;

import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;

@Subscribe(targets = { 
		@MessageTarget(topic = "net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED"),
		@MessageTarget(topic = "net.quaritor.mobicontrol.lifecycle.post_startup"),
		@MessageTarget(topic = "net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_CHANGED"),
		@MessageTarget(topic = "net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_RSSI_CHANGED"),
		@MessageTarget(topic = "net.quaritor.mobicontrol.BroadcastReceiver.WIFI_STATE_CHANGED_ACTION")})
public abstract class BroadcastPropertyProvider extends SubstitutionVariable implements MessageListener {

	protected BroadcastPropertyProvider(final String name) {
		super(name);
	}

}

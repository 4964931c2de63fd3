/*
 * Stores the "ssid" variable value, which is empty at first and replaced from network info each
 * time a subscribed bus event arrives.
 */
package net.quaritor.mobicontrol.deviceinfo;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.network.NetworkInfo2;

public class SsidProvider extends BroadcastPropertyProvider {

	private final NetworkInfo2 networkInfo;
	private String ssid;
	
	@Inject
	public SsidProvider(final NetworkInfo2 networkInfo) {
		super("ssid");
		this.networkInfo = networkInfo;
		this.ssid = "";
	}
	
	@Override
	public String getValue() {
		return ssid;
	}

	@Override
	public void receive(final Message2 message) throws MessageDeliveryException {
		// Any subscribed topic triggers the refresh; the message is not read.
		ssid = networkInfo.getWifiSsid();
	}
}

/*
 * Stores the "rssi" variable as text, starting empty and refreshed from the Wi-Fi RSSI reading
 * whenever a subscribed bus event arrives.
 */
package net.quaritor.mobicontrol.deviceinfo;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.network.NetworkInfo2;

class RssiProvider extends BroadcastPropertyProvider {
	private final NetworkInfo2 networkInfo;
	private String rssi;
	
	@Inject
	public RssiProvider(final NetworkInfo2 networkInfo) {
		super("rssi");
		this.networkInfo = networkInfo;
		this.rssi = "";
	}

    @Override
    public String getValue() {
        return rssi;
    }

	@Override
	public void receive(Message2 message) throws MessageDeliveryException {
		// The message is ignored, and the reading is turned into text with String.valueOf.
		rssi = String.valueOf(networkInfo.getWifiRssi());
	}
}

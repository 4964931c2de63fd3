/*
 * Stores the "ip" variable value, which starts empty, is refreshed from network info on each
 * subscribed bus event and is returned by getValue.
 */
package net.quaritor.mobicontrol.deviceinfo;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.network.NetworkInfo2;

public class IpAddressProvider extends BroadcastPropertyProvider {
	private final NetworkInfo2 networkInfo;
	private String ipAddress;
	
	@Inject
	public IpAddressProvider(final NetworkInfo2 networkInfo) {
		super("ip");
		this.networkInfo = networkInfo;
		this.ipAddress = "";
	}

    @Override
    public String getValue() {
        return ipAddress;
    }

	@Override
	public void receive(final Message2 message) throws MessageDeliveryException {
		// Index 0 is passed to getLocalHostAddress, and the message itself is not inspected.
		ipAddress = networkInfo.getLocalHostAddress(0);
	}
}

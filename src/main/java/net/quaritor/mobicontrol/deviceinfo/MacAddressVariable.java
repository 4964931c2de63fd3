/*
 * Fills %mac% from a cached value instead of querying the network on each substitution. The field
 * starts empty and is refreshed from NetworkInfo2 whenever receive is called, whatever the message
 * holds.
 */
package net.quaritor.mobicontrol.deviceinfo;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.network.NetworkInfo2;

class MacAddressVariable extends BroadcastPropertyProvider{
    private final NetworkInfo2 deviceInfo;
    /**
     * Stays empty until the first receive call, so earlier substitutions remove the placeholder.
     */
    private String macAddress;

    @Inject
    MacAddressVariable(final NetworkInfo2 deviceInfo) {
        super("mac");
        this.deviceInfo = deviceInfo;
        this.macAddress = "";
    }

    @Override
    public String getValue() {
        return this.macAddress;
    }

    @Override
    public void receive(final Message2 message) throws MessageDeliveryException {
        this.macAddress = deviceInfo.getAssociatedMacAddress();
    }
}

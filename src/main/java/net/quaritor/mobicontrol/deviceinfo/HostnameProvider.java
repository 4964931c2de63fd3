/*
 * Holds the "hostname" variable value. It is recomputed from network info whenever a subscribed
 * bus message arrives, and getValue returns it unchanged in between.
 */
package net.quaritor.mobicontrol.deviceinfo;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.network.NetworkInfo2;

import org.jetbrains.annotations.NotNull;

public class HostnameProvider extends BroadcastPropertyProvider {

    private final NetworkInfo2 networkInfo;
    private String hostname;

    @Inject
    public HostnameProvider(@NotNull final NetworkInfo2 networkInfo) {
        super("hostname");
        this.networkInfo = networkInfo;
        // Empty until the first message arrives, so expanding before any network event gives an
        // empty string.
        this.hostname = "";
    }

    @Override
    public String getValue() {
        return hostname;
    }

    @Override
    public void receive(final Message2 message) throws MessageDeliveryException {
        // The message content is ignored; any subscribed topic triggers the refresh.
        hostname = networkInfo.getHostName2();
    }
}

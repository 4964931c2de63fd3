package net.quaritor.mobicontrol.network.command;

import com.google.inject.Inject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ResultType;

/**
 * "ipaddr": gives the device's IPv4 addresses (loopback left out), one a line, as the result's
 * description.
 */
public class IpAddrCommand implements Command {

    public static final String NAME = "ipaddr";

    private final Logger logger;

    @Inject
    public IpAddrCommand(final Logger logger) {
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] args) {
        final StringBuilder output = new StringBuilder();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // Interfaces are not checked for being up, so addresses of down interfaces are
                    // listed too.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        // Newlines go only between entries. No matching address gives an empty
                        // description with OK.
                        if (output.length() > 0) {
                            output.append('\n');
                        }
                        output.append(address.getHostAddress());
                    }
                }
            }
        } catch (SocketException e) {
            logger.error("[IpAddrCommand][execute] failed to list addresses", e);
            // Any SocketException fails the whole command, with no partial listing.
            return CommandResult.failure();
        }
        return CommandResult.create(output.toString(), ResultType.OK);
    }
}

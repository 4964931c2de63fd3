package net.quaritor.mobicontrol.network.command;

import com.google.inject.Inject;

import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ResultType;

/**
 * "ifconfig": lists the network interfaces that are up, with their hardware and IP addresses; the
 * listing is the result's description.
 */
public class IfConfigCommand implements Command {

    public static final String NAME = "ifconfig";

    private final Logger logger;

    @Inject
    public IfConfigCommand(final Logger logger) {
        this.logger = logger;
    }

    /**
     * args are ignored.
     */
    @Override
    public CommandResult execute(final String[] args) {
        final StringBuilder output = new StringBuilder();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // isUp can throw SocketException, which ends the whole listing with a failure
                // result.
                if (!networkInterface.isUp()) {
                    continue;
                }
                output.append(networkInterface.getName());
                final byte[] mac = networkInterface.getHardwareAddress();
                // Null when the interface has no hardware address. Then the HWaddr part is left
                // out.
                if (mac != null) {
                    output.append(" HWaddr ").append(formatMac(mac));
                }
                output.append('\n');
                for (InterfaceAddress address : networkInterface.getInterfaceAddresses()) {
                    output.append("    inet ").append(address.getAddress().getHostAddress())
                            .append('/').append(address.getNetworkPrefixLength()).append('\n');
                }
            }
        } catch (SocketException e) {
            logger.error("[IfConfigCommand][execute] failed to list interfaces", e);
            return CommandResult.failure();
        }
        return CommandResult.create(output.toString(), ResultType.OK);
    }

    private static String formatMac(final byte[] mac) {
        final StringBuilder result = new StringBuilder();
        for (int i = 0; i < mac.length; i++) {
            if (i > 0) {
                result.append(':');
            }
            // %X on a byte gives its unsigned value. So {0x00, 0x1A, -1} formats as 00:1A:FF.
            result.append(String.format("%02X", mac[i]));
        }
        return result.toString();
    }
}

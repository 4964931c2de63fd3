/*
 * Holds a snapshot of one network interface: the interface itself, its up flag at construction
 * time, its addresses and a name string, all fixed once built.
 */
package net.quaritor.mobicontrol.network;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Container for network interface data.
 */
public final class NetworkInterfaceDetails {

    private final NetworkInterface networkInterface;
    private final boolean up;
    private final List<InetAddress> addresses;
    /**
     * Holds whatever string the creator passes; DefaultNetworkInfo.getNetworkInfo passes the
     * interface's hardware address here, not its interface name.
     */
    private final String name;

    public NetworkInterfaceDetails(@NotNull final NetworkInterface networkInterface, @NotNull final String name, final boolean isUp, @NotNull final List<InetAddress> addresses) {
        this.networkInterface = networkInterface;
        this.up = isUp;
        this.addresses = addresses;
        this.name = name;
    }

    public NetworkInterface getNetworkInterface() {
        return networkInterface;
    }

    public List<InetAddress> getAddresses() {
        return addresses;
    }

    public String getName() {
        return name;
    }

    public boolean isUp() {
        return up;
    }

}

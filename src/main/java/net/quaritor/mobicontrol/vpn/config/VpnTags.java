/*
 * Holds the "VPN" section name shared by the settings keys; the private constructor keeps the
 * class from being instantiated.
 */
package net.quaritor.mobicontrol.vpn.config;

public final class VpnTags {
    public static final String vpnTag = "VPN";

    private VpnTags() {
    }
}

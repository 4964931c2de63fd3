/*
 * Checked exception the readers throw for a missing, empty or unsupported VPN setting; it carries
 * only a message.
 */
package net.quaritor.mobicontrol.vpn.config;

public class VpnConfigException extends Exception {

    public VpnConfigException(String detailMessage) {
        super(detailMessage);
    }

}

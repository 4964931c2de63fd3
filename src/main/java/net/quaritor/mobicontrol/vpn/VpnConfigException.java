/*
 * Checked VPN settings error: storage wraps read failures in it, and the processor rethrows it as
 * PolicyException.
 */
package net.quaritor.mobicontrol.vpn;

public class VpnConfigException extends Exception {
    public VpnConfigException(String reason) {
        super(reason);
    }

    public VpnConfigException(String reason, Throwable throwable) {
        super(reason, throwable);
    }
}

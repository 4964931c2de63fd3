/*
 * Strategy for reading protocol-specific authentication settings; VpnConfigReader selects one by
 * the profile's stored Type value and passes the profile index through.
 */
package net.quaritor.mobicontrol.vpn.config;

import net.quaritor.mobicontrol.vpn.AuthSettings;

public interface ProtocolReader {
    AuthSettings readConfig(int index);
}

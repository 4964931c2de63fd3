/*
 * Strategy for reading the client part of an indexed profile; VpnConfigReader picks the
 * implementation by the profile's stored Client type code.
 */
package net.quaritor.mobicontrol.vpn.config;

import net.quaritor.mobicontrol.vpn.AccountName;

public interface ClientConfigReader {
    AccountName readConfig(int index);
}

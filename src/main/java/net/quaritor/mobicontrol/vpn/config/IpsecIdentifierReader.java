/*
 * Reads the IPsec identifier and pre-shared key of an indexed profile and returns them as
 * VpnCredentials.
 */
package net.quaritor.mobicontrol.vpn.config;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.vpn.AuthSettings;
import net.quaritor.mobicontrol.vpn.VpnCredentials;

import org.jetbrains.annotations.NotNull;

public class IpsecIdentifierReader implements ProtocolReader {

    @Legacy
    static final SettingsKey ipsecIdentifierKey = SettingsKey.forNameAndKey("VPN", "IPSecIdentifier");

    @Legacy
    static final SettingsKey pskKey = SettingsKey.forNameAndKey("VPN", "PSKey");


    private final SettingsStorage settingsStore;

    @Inject
    public IpsecIdentifierReader(@NotNull SettingsStorage settingsStore) {
        this.settingsStore = settingsStore;
    }

    @Override
    public AuthSettings readConfig(int index) {
        // Both values default to "", so VpnCredentials always receives non-null strings, even for
        // a profile that has neither setting.
        final String ipsecIdentifier = settingsStore.getValue(ipsecIdentifierKey.withIndex(index)).getString().or("");
        final String psk = settingsStore.getValue(pskKey.withIndex(index)).getString().or("");

        return new VpnCredentials(ipsecIdentifier, psk);
    }

}

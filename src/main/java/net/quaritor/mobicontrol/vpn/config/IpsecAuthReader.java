/*
 * Reads the IPsec authentication fields of an indexed profile (shared secret, pre-shared key,
 * identifier type and identifier value) and returns them as L2tpSettings. Like the other protocol
 * readers it performs no validation and never throws.
 */
package net.quaritor.mobicontrol.vpn.config;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.vpn.AuthSettings;
import net.quaritor.mobicontrol.vpn.L2tpSettings;

import org.jetbrains.annotations.NotNull;

public class IpsecAuthReader implements ProtocolReader {

    @Legacy
    static final SettingsKey sharedSecretKey = SettingsKey.forNameAndKey("VPN", "SharedSecret");

    /**
     * Same section and key name as IpsecIdentifierReader.pskKey, so both readers read the same
     * stored value for a given index.
     */
    @Legacy
    static final SettingsKey pskKey = SettingsKey.forNameAndKey("VPN", "PSKey");

    @Legacy
    static final SettingsKey idTypeKey = SettingsKey.forNameAndKey("VPN", "IdType");

    @Legacy
    static final SettingsKey idValueKey = SettingsKey.forNameAndKey("VPN", "IdValue");

    private final SettingsStorage settingsStore;

    @Inject
    public IpsecAuthReader(@NotNull SettingsStorage settingsStore) {
        this.settingsStore = settingsStore;
    }

    @Override
    public AuthSettings readConfig(int index) {

        final String sharedSecret = settingsStore.getValue(sharedSecretKey.withIndex(index)).getString().or("");
        final String psk = settingsStore.getValue(pskKey.withIndex(index)).getString().or("");
        // Defaults when absent: both secrets become "", idType becomes 0, and idValue becomes
        // null, so L2tpSettings must accept a null identifier value.
        final Integer idType = settingsStore.getValue(idTypeKey.withIndex(index)).getInteger().or(0);
        final String idValue = settingsStore.getValue(idValueKey.withIndex(index)).getString().orNull();

        return new L2tpSettings(sharedSecret, psk, idType, idValue);
    }
}

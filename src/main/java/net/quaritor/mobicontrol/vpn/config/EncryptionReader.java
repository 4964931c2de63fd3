/*
 * Reads the EncryptionLevel flag of an indexed profile and returns it wrapped in PptpSettings.
 */
package net.quaritor.mobicontrol.vpn.config;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.vpn.AuthSettings;
import net.quaritor.mobicontrol.vpn.PptpSettings;

import org.jetbrains.annotations.NotNull;

public class EncryptionReader implements ProtocolReader {

    @Legacy
    static final SettingsKey encryptionLevelKey = SettingsKey.forNameAndKey("VPN", "EncryptionLevel");

    private final SettingsStorage settingsStore;

    @Inject
    public EncryptionReader(@NotNull SettingsStorage settingsStore) {
        this.settingsStore = settingsStore;
    }

    @Override
    public AuthSettings readConfig(int index) {

        // An absent value defaults to true, so MPPE is enabled unless the stored boolean is false.
        boolean mppeEnabled = settingsStore.getValue(encryptionLevelKey.withIndex(index)).getBoolean().or(true);

        return new PptpSettings(mppeEnabled);
    }
}

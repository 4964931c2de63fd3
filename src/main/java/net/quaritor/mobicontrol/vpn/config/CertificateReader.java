/*
 * Reads the user and CA certificate issuer and serial-number settings for one indexed VPN profile
 * and packs them into CertificateSettings. It does no validation and throws nothing;
 * VpnConfigReader calls it last, after the base, client and protocol reads.
 */
package net.quaritor.mobicontrol.vpn.config;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.vpn.CertificateSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CertificateReader {

    /**
     * The literal "VPN" is the same section name as VpnTags.vpnTag, so these keys live beside the
     * base settings keys.
     */
    @Legacy
    static final SettingsKey userCertIssuerKey = SettingsKey.forNameAndKey("VPN", "UserCertIssuer");

    @Legacy
    static final SettingsKey userCertSnKey = SettingsKey.forNameAndKey("VPN", "UserCertSn");

    @Legacy
    static final SettingsKey caCertIssuerKey = SettingsKey.forNameAndKey("VPN", "CaCertIssuer");

    @Legacy
    static final SettingsKey caCertSnKey = SettingsKey.forNameAndKey("VPN", "CaCertSn");

    private final SettingsStorage settingsStore;
    private final Logger logger;

    @Inject
    public CertificateReader(@NotNull SettingsStorage settingsStore, @NotNull Logger logger) {
        this.settingsStore = settingsStore;
        this.logger = logger;
    }

    @Nullable
    public CertificateSettings readCertificates(int index) {
        logger.debugFormat("[%s][read] - begin - index: %s", getClass().getName(), index);

        // Issuers default to "" while serial numbers use orNull, so a missing serial reaches
        // CertificateSettings as null but a missing issuer arrives as an empty string; code using
        // the result must handle both forms.
        final String userCertIssuer = settingsStore.getValue(userCertIssuerKey.withIndex(index)).getString().or("");
        final String userCertSn = settingsStore.getValue(userCertSnKey.withIndex(index)).getString().orNull();
        final String caCertIssuer = settingsStore.getValue(caCertIssuerKey.withIndex(index)).getString().or("");
        final String caCertSn = settingsStore.getValue(caCertSnKey.withIndex(index)).getString().orNull();

        logger.debugFormat("[%s][read] - end", getClass().getName());
        return new CertificateSettings(userCertIssuer, userCertSn, caCertIssuer, caCertSn);
    }
}

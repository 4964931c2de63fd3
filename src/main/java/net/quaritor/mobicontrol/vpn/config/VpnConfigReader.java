/*
 * Assembles a complete VpnConfig for one profile index by calling the readers in a fixed order:
 * base settings, client config, protocol config, then certificates. The profile's stored Client
 * and Type values select strategies from injected maps keyed by type code. Invalid base settings,
 * an unknown client code, or a missing or unknown protocol type raise VpnConfigException and abort
 * the read, so no partial configuration is returned. Because base settings are read first, a
 * missing name or server is reported before any type problem.
 */
package net.quaritor.mobicontrol.vpn.config;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Map;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.vpn.AccountName;
import net.quaritor.mobicontrol.vpn.AuthSettings;
import net.quaritor.mobicontrol.vpn.CertificateSettings;
import net.quaritor.mobicontrol.vpn.VpnConfig;
import net.quaritor.mobicontrol.vpn.VpnSettings;

import org.jetbrains.annotations.NotNull;

public class VpnConfigReader {

    private static final SettingsKey typeKey = SettingsKey.forNameAndKey(VpnTags.vpnTag, "Type");

    private static final SettingsKey clientKey = SettingsKey.forNameAndKey(VpnTags.vpnTag, "Client");

    private final CertificateReader certificateReader;
    private final BaseSettingsReader baseReader;
    /**
     * Keys are the type-code strings compared exactly against the stored Client and Type values; a
     * reader is reachable only through its key.
     */
    private final Map<String, ProtocolReader> protocolReaders;
    private final Map<String, ClientConfigReader> clientReaders;
    private final SettingsStorage settingsStore;
    private final Logger logger;

    @Inject
    public VpnConfigReader(@NotNull CertificateReader certificateReader,
                           @NotNull BaseSettingsReader baseReader,
                           @NotNull Map<String, ProtocolReader> protocolReaders,
                           @NotNull Map<String, ClientConfigReader> clientReaders,
                           @NotNull SettingsStorage settingsStore,
                           @NotNull Logger logger) {
        this.certificateReader = certificateReader;
        this.baseReader = baseReader;
        this.protocolReaders = protocolReaders;
        this.clientReaders = clientReaders;
        this.settingsStore = settingsStore;
        this.logger = logger;
    }

    public VpnConfig readVpnConfig(int index) throws VpnConfigException {
        logger.debugFormat("[%s][read] - begin - index: %s", getClass().getName(), index);

        final VpnSettings vpnSettings = baseReader.readBaseSettings(index);
        final AccountName accountName = readClientConfig(index);
        final AuthSettings authSettings = readProtocolConfig(index);
        // Read last; this reader throws no checked exception, so once the protocol read succeeds
        // the config is always built.
        final CertificateSettings certificateSettings = certificateReader.readCertificates(index);

        return new VpnConfig(vpnSettings, accountName, authSettings, certificateSettings);
    }

    private AccountName readClientConfig(int index) throws VpnConfigException {
        // When no Client is stored, the code falls back to "D" (RoutesDnsReader.typeCode). If the
        // map has no "D" entry, even this default ends in an "Unsupported client type D"
        // exception.
        final String clientType = settingsStore.getValue(clientKey.withIndex(index)).getString().or(RoutesDnsReader.typeCode);

        // Checking containsKey before get means an unmatched code, e.g. a stored "X", fails with
        // "Unsupported client type X" instead of a NullPointerException.
        if (!clientReaders.containsKey(clientType)) {
            throw new VpnConfigException("Unsupported client type " + clientType);
        }

        return clientReaders.get(clientType).readConfig(index);
    }

    private AuthSettings readProtocolConfig(int index) throws VpnConfigException {

        // Unlike the client type, the protocol type has no default; its absence is an error that
        // names the profile index.
        final Optional<String> protocolType = settingsStore.getValue(typeKey.withIndex(index)).getString();

        if (!protocolType.isPresent()) {
            throw new VpnConfigException("Missing protocol type parameter for VPN configuration with index " + index);
        }

        // A stored code with no map entry throws with that code in the message; otherwise the
        // matching reader handles the same index.
        if (!protocolReaders.containsKey(protocolType.get())) {
            throw new VpnConfigException("Unsupported protocol type " + protocolType.get());
        }

        return protocolReaders.get(protocolType.get()).readConfig(index);

    }
}

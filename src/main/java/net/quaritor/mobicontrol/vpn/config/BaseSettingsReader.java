/*
 * Reads the five base fields of one indexed VPN profile (name, server address, domain, account,
 * password) from settings storage and builds a VpnSettings from them, then rejects it with
 * VpnConfigException if the profile name or server is empty. VpnConfigReader calls this before any
 * other reader, so a failure here stops the whole configuration read.
 */
package net.quaritor.mobicontrol.vpn.config;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Preconditions2;
import net.quaritor.mobicontrol.vpn.VpnSettings;

import org.jetbrains.annotations.NotNull;

public class BaseSettingsReader {

    /**
     * Every key shares the VpnTags.vpnTag section and is combined with the profile index through
     * withIndex at read time, so one static key serves every profile.
     */
    @Legacy
    static final SettingsKey nameKey = SettingsKey.forNameAndKey(VpnTags.vpnTag, "Name");

    @Legacy
    static final SettingsKey serverAddressKey = SettingsKey.forNameAndKey(VpnTags.vpnTag, "ServerAddress");

    @Legacy
    static final SettingsKey domainKey = SettingsKey.forNameAndKey(VpnTags.vpnTag, "Domain");

    @Legacy
    static final SettingsKey accountKey = SettingsKey.forNameAndKey(VpnTags.vpnTag, "Account");

    @Legacy
    static final SettingsKey passwordKey = SettingsKey.forNameAndKey(VpnTags.vpnTag, "Password");

    private final SettingsStorage settingsStore;
    private final Logger logger;

    @Inject
    BaseSettingsReader(@NotNull SettingsStorage settingsStore,
                       @NotNull Logger logger) {
        this.settingsStore = settingsStore;
        Preconditions2.checkNotNull(logger, "logger parameter can't be null.");
        this.logger = logger;
    }

    public VpnSettings readBaseSettings(int index) throws VpnConfigException {
        logger.debugFormat("[%s][read] - begin - index: %s", getClass().getName(), index);

        // An absent value becomes "", so validate() treats a missing setting and an empty one the
        // same way.
        final String profileName = settingsStore.getValue(nameKey.withIndex(index)).getString().or("");
        final String server = settingsStore.getValue(serverAddressKey.withIndex(index)).getString().or("");
        final String domain = settingsStore.getValue(domainKey.withIndex(index)).getString().or("");
        final String account = settingsStore.getValue(accountKey.withIndex(index)).getString().or("");
        final String password = settingsStore.getValue(passwordKey.withIndex(index)).getString().or("");

        // The constructor takes account before domain, which is not the order the values are read
        // above; keep this in mind when reordering arguments.
        final VpnSettings vpnSettings = new VpnSettings(profileName, server, account, domain, password);

        // Validation runs only after all five reads, and the end log is reached only for settings
        // that pass it.
        validate(vpnSettings);
        logger.debugFormat("[%s][read] - end - vpnSettings: %s", getClass().getName(), vpnSettings);
        return vpnSettings;
    }

    /**
     * Checks run in a fixed order and the first failure throws, so a profile with both name and
     * server empty reports only the missing profile name. Domain, account and password are allowed
     * to be empty.
     */
    private void validate(@NotNull VpnSettings vpnSettings) throws VpnConfigException {
        logger.debugFormat("[%s][validate] - begin", getClass().getName());

        if (TextUtils.isEmpty(vpnSettings.getProfileName())) {
            logger.warningFormat("[%s][validateBase] - profile is missing", getClass().getName());
            throw new VpnConfigException("Profile name can't be empty");
        }

        if (TextUtils.isEmpty(vpnSettings.getServerName())) {
            logger.warningFormat("[%s][validateBase] - server name is missing", getClass().getName());
            throw new VpnConfigException("Server name can't be empty");
        }

        logger.debugFormat("[%s][validateBase] - end", getClass().getName());
    }
}

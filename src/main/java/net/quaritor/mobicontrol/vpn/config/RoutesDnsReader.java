/*
 * ClientConfigReader registered under type code "D" that reads forward routes, DNS servers and DNS
 * domains for an indexed profile and returns them as VpnNetworkLists. VpnConfigReader falls back
 * to this type code when a profile stores no Client value.
 */
package net.quaritor.mobicontrol.vpn.config;

import android.text.TextUtils;

import com.google.android.collect.Lists;
import com.google.inject.Inject;

import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.vpn.AccountName;
import net.quaritor.mobicontrol.vpn.VpnNetworkLists;

import org.jetbrains.annotations.NotNull;

public class RoutesDnsReader implements ClientConfigReader {

    /**
     * Also used by VpnConfigReader as the default client type.
     */
    public final static String typeCode = "D";

    private static final SettingsKey forwardRoutesKey = SettingsKey.forNameAndKey("VPN", "ForwardRoutes");
    private static final SettingsKey dnsServersKey = SettingsKey.forNameAndKey("VPN", "DnsServers");
    private static final SettingsKey dnsDomainsKey = SettingsKey.forNameAndKey("VPN", "DnsDomains");

    private final SettingsStorage settingsStore;

    @Inject
    public RoutesDnsReader(@NotNull SettingsStorage settingsStore) {
        this.settingsStore = settingsStore;
    }

    @Override
    public AccountName readConfig(int index) {
        List<String> routes = readStringList(forwardRoutesKey.withIndex(index));
        List<String> dnsServers = readStringList(dnsServersKey.withIndex(index));
        List<String> dnsDomains = readStringList(dnsDomainsKey.withIndex(index));

        // VpnNetworkLists takes domains, servers, routes, the reverse of the order they are read
        // in.
        return new VpnNetworkLists(typeCode, dnsDomains, dnsServers, routes);
    }

    // Values are stored as a single ';'-separated string
    private List<String> readStringList(SettingsKey key) {
        final String domains = settingsStore.getValue(key).getString().or("");

        return TextUtils.isEmpty(domains)
            ? Collections.<String>emptyList()
            : Lists.newArrayList(domains.split(";"));
    }
}

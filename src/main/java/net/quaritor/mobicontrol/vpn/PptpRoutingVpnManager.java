/*
 * Extends the PPTP manager with DNS and forward-route settings. It runs after a successful base
 * create and after every update. It reads the account name as VpnNetworkLists and hands its lists
 * to VpnPolicy for the named profile. The three boolean results only feed a debug log and never
 * change what createProfile returns.
 */
package net.quaritor.mobicontrol.vpn;

import android.app.enterprise.VpnPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.certificate.CertificateDatabase;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.processing.PolicyException;

import org.jetbrains.annotations.NotNull;

public class PptpRoutingVpnManager extends PptpVpnManager {
    /**
     * Holds the same VpnPolicy passed to super, for the DNS and routing calls.
     */
    private final VpnPolicy vpnPolicy;
    private final Logger logger;

    @Inject
    public PptpRoutingVpnManager(@NotNull VpnPolicy vpnPolicy,
                                 @NotNull CertificateDatabase certificates,
                                 @NotNull Logger logger) {
        super(vpnPolicy, certificates);
        this.vpnPolicy = vpnPolicy;
        this.logger = logger;
    }

    @Override
    protected boolean createProfile(VpnConfig vpnConfig) throws PolicyException {
        boolean result = super.createProfile(vpnConfig);

        // A false base result skips DNS and routing, and that false is returned unchanged.
        if (result) {
            applyDnsAndRouting(vpnConfig);
        }
        return result;
    }

    @Override
    protected void updateProfile(VpnConfig vpnConfig) {
        super.updateProfile(vpnConfig);
        applyDnsAndRouting(vpnConfig);
    }

    private void applyDnsAndRouting(VpnConfig vpnConfig) {
        final VpnNetworkLists networkLists = (VpnNetworkLists) vpnConfig.getAccountName();
        // Each of the three calls runs whatever the one before returned. The log prints domainSet
        // under the domains label and dnsSet under the servers label.
        final boolean dnsSet = vpnPolicy.setDnsServers(vpnConfig.getProfileName(), networkLists.getSearchDomains());
        final boolean domainSet = vpnPolicy.setDnsDomains(vpnConfig.getProfileName(), networkLists.getDnsServers());
        final boolean routeSet = vpnPolicy.setForwardRoutes(vpnConfig.getProfileName(), networkLists.getRoutes());

        this.logger.debugFormat(
                "[SamsungMdmV3PptpVpnSettingsManager][applyDnsAndRouting] Applied DNS and forwarding," +
                        "DNS domains=%s, DNS servers=%s, Forward routes=%s", domainSet, dnsSet, routeSet);
    }
}

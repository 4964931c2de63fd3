/*
 * Profile manager for L2TP over IPsec, and the base of the routing variant. Both paths read the
 * auth settings as L2tpSettings. createAdminProfile picks the PSK or certificate type, fills the
 * L2TP secret and pre-shared key, and adds certificates. updateProfile pushes the secret to
 * VpnPolicy by profile name and then sets certificates again.
 */
package net.quaritor.mobicontrol.vpn;

import android.app.enterprise.VpnAdminProfile;
import android.app.enterprise.VpnPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.certificate.CertificateDatabase;

import org.jetbrains.annotations.NotNull;

public class L2tpIpsecVpnManager extends AbstractVpnProfileManager {

    @Inject
    public L2tpIpsecVpnManager(@NotNull VpnPolicy vpnPolicy, @NotNull CertificateDatabase certificates) {
        super(vpnPolicy, certificates);
    }

    @Override
    protected void updateProfile(VpnConfig vpnConfig) {
        super.updateProfile(vpnConfig);
        L2tpSettings protocolSettings = (L2tpSettings) vpnConfig.getAuthSettings();
        // The enable flag comes from hasUsername and the secret from getUsername, the same pairing
        // applyL2tpSettings writes into a new profile.
        getVpnPolicy().setL2TPSecret(
                vpnConfig.getProfileName(),
                protocolSettings.hasUsername(),
                protocolSettings.getUsername()
        );
        setCertificates(vpnConfig.getProfileName(), vpnConfig.getProtocolSettings());
    }

    @Override
    public VpnAdminProfile createAdminProfile(VpnConfig vpnConfig) {
        VpnAdminProfile profile = super.createAdminProfile(vpnConfig);
        // The type depends only on the certificate settings: isCertificateBased true gives
        // "L2TP_IPSEC", false gives "L2TP_IPSEC_PSK".
        profile.vpnType = vpnConfig.getProtocolSettings().isCertificateBased() ? "L2TP_IPSEC" : "L2TP_IPSEC_PSK";
        applyL2tpSettings(profile, vpnConfig.getAuthSettings());
        applyCertificates(profile, vpnConfig.getProtocolSettings());
        return profile;
    }

    private void applyL2tpSettings(VpnAdminProfile profile, AuthSettings authSettings) {
        final L2tpSettings l2tpSettings = (L2tpSettings) authSettings;
        profile.L2TPSecret = l2tpSettings.getUsername();
        profile.L2TPSecretEnable = l2tpSettings.hasUsername();
        profile.IPSecPreSharedKey = l2tpSettings.getPresharedKey();
    }
}

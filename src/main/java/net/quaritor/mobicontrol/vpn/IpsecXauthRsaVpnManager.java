/*
 * Profile manager for the IPSEC_XAUTH_RSA VPN type, built on AbstractVpnProfileManager.
 * createAdminProfile sets the type string on the base profile and copies the certificate settings
 * into it. updateProfile runs the base update and then sets certificates for the profile by name.
 */
package net.quaritor.mobicontrol.vpn;

import android.app.enterprise.VpnAdminProfile;
import android.app.enterprise.VpnPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.certificate.CertificateDatabase;

import org.jetbrains.annotations.NotNull;

public class IpsecXauthRsaVpnManager extends AbstractVpnProfileManager {

    @Inject
    public IpsecXauthRsaVpnManager(@NotNull VpnPolicy vpnPolicy, @NotNull CertificateDatabase certificates) {
        super(vpnPolicy, certificates);
    }

    @Override
    protected void updateProfile(VpnConfig vpnConfig) {
        super.updateProfile(vpnConfig);
        // Certificate setup follows the base update and uses the profile name to address the
        // existing profile.
        setCertificates(vpnConfig.getProfileName(), vpnConfig.getProtocolSettings());
    }

    @Override
    public VpnAdminProfile createAdminProfile(VpnConfig vpnConfig) {
        VpnAdminProfile profile = super.createAdminProfile(vpnConfig);
        profile.vpnType = "IPSEC_XAUTH_RSA";
        applyCertificates(profile, vpnConfig.getProtocolSettings());
        return profile;
    }
}

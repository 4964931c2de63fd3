/*
 * Profile manager for the IPSEC_XAUTH_PSK VPN type. createAdminProfile extends the base admin
 * profile with the type string and takes the pre-shared key and IPsec identifier from the auth
 * settings.
 */
package net.quaritor.mobicontrol.vpn;

import android.app.enterprise.VpnAdminProfile;
import android.app.enterprise.VpnPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.certificate.CertificateDatabase;

import org.jetbrains.annotations.NotNull;

public class IpsecXauthPskVpnManager extends AbstractVpnProfileManager {

    @Inject
    public IpsecXauthPskVpnManager(@NotNull VpnPolicy vpnPolicy, @NotNull CertificateDatabase certificates) {
        super(vpnPolicy, certificates);
    }

    @Override
    protected void updateProfile(VpnConfig vpnConfig) {
        // Adds nothing to the base update; this class writes the key and identifier in
        // createAdminProfile.
        super.updateProfile(vpnConfig);
    }

    @Override
    public VpnAdminProfile createAdminProfile(VpnConfig vpnConfig) {
        VpnAdminProfile profile = super.createAdminProfile(vpnConfig);
        profile.vpnType = "IPSEC_XAUTH_PSK";
        // The auth settings must be VpnCredentials for this type, or the cast throws
        // ClassCastException; its value becomes the pre-shared key and its key the identifier.
        final VpnCredentials credentials = (VpnCredentials) vpnConfig.getAuthSettings();
        profile.IPSecPreSharedKey = credentials.getValue();
        profile.ipsecIdentifier = credentials.getKey();
        return profile;
    }
}

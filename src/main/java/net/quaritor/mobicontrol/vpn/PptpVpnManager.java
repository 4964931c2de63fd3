/*
 * Profile manager for the PPTP VPN type. Both paths read the auth settings as PptpSettings and use
 * its MPPE flag. createAdminProfile stores the flag as the profile's PPTP encryption flag next to
 * the "PPTP" type. updateProfile pushes it to VpnPolicy by profile name after the base update.
 */
package net.quaritor.mobicontrol.vpn;

import android.app.enterprise.VpnAdminProfile;
import android.app.enterprise.VpnPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.certificate.CertificateDatabase;

import org.jetbrains.annotations.NotNull;

public class PptpVpnManager extends AbstractVpnProfileManager {

    @Inject
    public PptpVpnManager(@NotNull VpnPolicy vpnPolicy, @NotNull CertificateDatabase certificates) {
        super(vpnPolicy, certificates);
    }

    @Override
    protected void updateProfile(VpnConfig vpnConfig) {
        super.updateProfile(vpnConfig);
        // Auth settings of any other kind fail this cast with ClassCastException.
        final PptpSettings settings = (PptpSettings) vpnConfig.getAuthSettings();
        getVpnPolicy().setPPTPEncryptionEnabled(vpnConfig.getProfileName(), settings.isMppeEnabled());
    }

    @Override
    public VpnAdminProfile createAdminProfile(VpnConfig vpnConfig) {
        final VpnAdminProfile profile = super.createAdminProfile(vpnConfig);
        profile.vpnType = "PPTP";
        profile.PPTPEncryptionEnable = ((PptpSettings) vpnConfig.getAuthSettings()).isMppeEnabled();
        return profile;
    }
}

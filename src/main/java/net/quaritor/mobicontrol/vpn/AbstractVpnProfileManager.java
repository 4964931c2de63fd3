/*
 * Base VpnProfileManager that stores profiles through the enterprise VpnPolicy and resolves IPsec
 * certificates from a CertificateDatabase. setProfile decides between an in-place update, a delete
 * followed by a create, or a plain create. The profile's existence decides this, and so does
 * whether the type held by the policy equals the vpnType that createAdminProfile produces.
 * createAdminProfile, updateProfile and createProfile are protected and non-final, so overriding
 * classes shape both the profile that is built and the way it is stored. applyCertificates fills a
 * profile object before it is created, and setCertificates writes certificates onto a profile the
 * policy already holds.
 */
package net.quaritor.mobicontrol.vpn;

import android.app.enterprise.VpnAdminProfile;
import android.app.enterprise.VpnPolicy;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.certificate.CertificateDatabase;
import net.quaritor.mobicontrol.processing.PolicyException;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractVpnProfileManager implements VpnProfileManager {

    /**
     * Every policy call goes through getVpnPolicy(), except the two in updateProfile, which use
     * this field directly.
     */
    private final VpnPolicy vpnPolicy;
    private final CertificateDatabase certificateStorage;

    protected AbstractVpnProfileManager(@NotNull VpnPolicy vpnPolicy, @NotNull CertificateDatabase certificateStorage) {
        this.vpnPolicy = vpnPolicy;
        this.certificateStorage = certificateStorage;
    }

    @Override
    public boolean setProfile(VpnConfig vpnSettings) throws PolicyException {
        boolean ret;

        // Rejects a null config before getProfileName is read.
        Assert.notNull(vpnSettings);

        final String profileName = vpnSettings.getProfileName();
        if (hasProfile(profileName)) {
            // The stored type is compared with the type this manager would create (the policy
            // names types such as "PPTP", not the config's one-letter auth identifier); a null
            // type from getType throws NullPointerException here.
            if (getVpnPolicy().getType(profileName).equals(createAdminProfile(vpnSettings).vpnType)) {
                // An in-place update changes only the server and user name and always reports
                // success.
                updateProfile(vpnSettings);
                ret = true;
            } else {
                // If the create that follows returns false, the method reports false after the old
                // profile has already been deleted.
                getVpnPolicy().deleteProfile(profileName);
                ret = createProfile(vpnSettings);
            }
        } else {
            ret = createProfile(vpnSettings);
        }
        return ret;
    }

    @Override
    public void deleteProfile(String profileName) {
        getVpnPolicy().deleteProfile(profileName);
    }

    @Override
    public Collection<String> getProfileNames() {
        final String[] profiles = getVpnPolicy().getVpnList();
        final Set<String> result = new HashSet<>();
        if (profiles != null) {
            for (String profile : profiles) {
                if (getVpnPolicy().isAdminProfile(profile)) {
                    result.add(profile);
                }
            }
        }
        return result;
    }

    protected VpnPolicy getVpnPolicy() {
        return vpnPolicy;
    }

    /**
     * Fills name, server, user name and password only, and leaves vpnType and the certificate
     * fields as a new VpnAdminProfile holds them; overriding methods add those fields, and
     * setProfile's type comparison relies on that.
     */
    protected VpnAdminProfile createAdminProfile(VpnConfig vpnSettings) {
        final VpnAdminProfile ret = new VpnAdminProfile();
        ret.profileName = vpnSettings.getProfileName();
        ret.serverName = vpnSettings.getSettings().getServerName();
        // Creation uses the settings user name, as does updateProfile.
        ret.userName = vpnSettings.getSettings().getUserName();
        ret.userPassword = vpnSettings.getSettings().getPassword();
        return ret;
    }

    /**
     * Only server and user name are written, so a changed password or certificate is not applied
     * on the update path of setProfile.
     */
    protected void updateProfile(VpnConfig config) {
        vpnPolicy.setServerName(config.getProfileName(), config.getSettings().getServerName());
        vpnPolicy.setUserName(config.getProfileName(), config.getSettings().getUserName());
    }

    /**
     * Only sets a certificate field when the settings carry that certificate; an absent one leaves
     * the profile field unchanged, which suits a freshly built profile.
     */
    protected final void applyCertificates(VpnAdminProfile profile, CertificateSettings certificateSettings) {
        if (certificateSettings.hasCaCertificate()) {
            profile.IPSecCaCertificate = certificateStorage.getCertificateValue(
                    certificateSettings.getCaCertificateIssuer(), certificateSettings.getCaCertificateSerialNumber());
        }
        if (certificateSettings.hasUserCertificate()) {
            profile.IPSecUserCertificate = certificateStorage.getCertificateValue(
                    certificateSettings.getUserCertificateIssuer(), certificateSettings.getUserCertificateSerialNumber());
        }
    }

    /**
     * Unlike applyCertificates, an absent certificate is written as null, so a certificate dropped
     * from the settings is removed from the existing profile.
     */
    protected final void setCertificates(String profileName, CertificateSettings certificateSettings) {
        if (certificateSettings.hasCaCertificate()) {
            String value = certificateStorage.getCertificateValue(
                    certificateSettings.getCaCertificateIssuer(), certificateSettings.getCaCertificateSerialNumber());
            getVpnPolicy().setIPSecCaCertificate(profileName, value);
        } else {
            getVpnPolicy().setIPSecCaCertificate(profileName, null);
        }
        if (certificateSettings.hasUserCertificate()) {
            final String val = certificateStorage.getCertificateValue(
                    certificateSettings.getUserCertificateIssuer(), certificateSettings.getUserCertificateSerialNumber());
            getVpnPolicy().setIPSecUserCertificate(profileName, val);
        } else {
            getVpnPolicy().setIPSecUserCertificate(profileName, null);
        }
    }

    /**
     * A profile counts as present when the policy returns a non-null id for its name.
     */
    private boolean hasProfile(String profileName) {
        return getVpnPolicy().getId(profileName) != null;
    }

    /**
     * Builds the profile through createAdminProfile, including any override, and returns the
     * policy's success flag unchanged.
     */
    protected boolean createProfile(VpnConfig vpnSettings) throws PolicyException {
        final VpnAdminProfile profile = createAdminProfile(vpnSettings);
        return getVpnPolicy().createProfile(profile);
    }
}

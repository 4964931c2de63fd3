package net.quaritor.mobicontrol.wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.GroupCipher;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.PairwiseCipher;
import android.net.wifi.WifiConfiguration.Protocol;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.certificate.CertificateDatabase;
import net.quaritor.mobicontrol.certificate.CertificateMetadata;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Base configurator for 802.1X/EAP networks that resolves certificate aliases from the certificate
 * database.
 */
public abstract class EapWifiConfigurator extends DefaultWifiConfigurator {

    // The prefix used in wpa_supplicant configuration to inform wpa_supplicant that certificates are fetched from keystore
    static final String KEYSTORE_PREFIX = "keystore://";

    /**
     * Prefixes that mark user certificates, user private keys and CA certificates.
     */
    static final String USER_CERT_PREFIX = "USRCERT_";
    static final String USER_KEY_PREFIX = "USRPKEY_";
    static final String CA_CERT_PREFIX = "CACERT_";

    private final CertificateDatabase certificateStore;

    @Inject
    public EapWifiConfigurator(@NotNull final CertificateDatabase certificateStore) {
        this.certificateStore = certificateStore;
    }

    @Override
    protected void setNoSecurity(final WifiSettings settings, final WifiConfiguration configuration) {
        configuration.allowedKeyManagement.set(KeyMgmt.WPA_EAP);
        configuration.allowedKeyManagement.set(KeyMgmt.IEEE8021X);
        configuration.allowedGroupCiphers.set(GroupCipher.CCMP);
        configuration.allowedGroupCiphers.set(GroupCipher.TKIP);
        configuration.allowedGroupCiphers.set(GroupCipher.WEP104);
        configuration.allowedGroupCiphers.set(GroupCipher.WEP40);
        configuration.allowedPairwiseCiphers.set(PairwiseCipher.CCMP);
        configuration.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);
        configuration.allowedProtocols.set(Protocol.RSN);
        configuration.allowedProtocols.set(Protocol.WPA);
        // getEapMethod() and getPhase2Auth() are dereferenced directly, so both must be non-null
        // before this call.
        configuration.eap.setValue(StringUtils.formatEnterpriseValue(settings.getEapMethod().getName()));
        configuration.phase2.setValue(StringUtils.formatEnterpriseValue(settings.getPhase2Auth().getName()));
        configuration.identity.setValue(StringUtils.formatEnterpriseValue(settings.getUserName()));
        configuration.anonymous_identity.setValue(StringUtils.formatEnterpriseValue(settings.getAnonymousIdentity()));
        configuration.password.setValue(StringUtils.formatEnterpriseValue(settings.getPassword()));
    }

    /**
     * Returns the alias of the stored CA certificate, or "" when no name is set or no match is
     * found.
     */
    protected String getCaCertificate(final WifiSettings settings) {
        CertificateMetadata caCertificateMetadata = null;
        final String caCertificateName = settings.getCaCertificateName();
        if (!TextUtils.isEmpty(caCertificateName)) {
            caCertificateMetadata = certificateStore.findCertificate(caCertificateName, settings.getCaCertificatePassword());
        }
        return caCertificateMetadata == null ? "" : caCertificateMetadata.getAlias();
    }

    /**
     * Same lookup as getCaCertificate, but uses the user certificate name and password.
     */
    protected String getUserCertificate(final WifiSettings settings) {
        CertificateMetadata userCertificateMetaData = null;
        final String userCertificateName = settings.getUserCertificateName();
        if (!TextUtils.isEmpty(userCertificateName)) {
            userCertificateMetaData = certificateStore.findCertificate(userCertificateName, settings.getUserCertificatePassword());
        }
        return userCertificateMetaData == null ? "" : userCertificateMetaData.getAlias();
    }

}

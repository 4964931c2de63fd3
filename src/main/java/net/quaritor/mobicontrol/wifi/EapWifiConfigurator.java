/*
 * Fills in the enterprise (EAP) part of a WifiConfiguration from WifiSettings and resolves
 * certificate names to keystore aliases. configureEap marks the network as WPA-EAP/802.1X with a
 * broad cipher and protocol set. It then maps the settings' EAP and phase-2 methods onto
 * WifiEnterpriseConfig constants and copies the identity, anonymous identity and password. The
 * certificate helpers look a name up in the injected CertificateDatabase with its password and
 * return the alias, or an empty string when nothing is named or found.
 */
package net.quaritor.mobicontrol.wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiConfiguration.GroupCipher;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.PairwiseCipher;
import android.net.wifi.WifiConfiguration.Protocol;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.certificate.CertificateDatabase;
import net.quaritor.mobicontrol.certificate.CertificateMetadata;

import org.jetbrains.annotations.NotNull;

public abstract class EapWifiConfigurator extends DefaultWifiConfigurator {

    // The prefix used in wpa_supplicant configuration to inform wpa_supplicant that certificates are fetched from keystore
    static final String KEYSTORE_PREFIX = "keystore://";

    static final String USER_CERT_PREFIX = "USRCERT_";
    static final String USER_KEY_PREFIX = "USRPKEY_";
    static final String CA_CERT_PREFIX = "CACERT_";

    /**
     * Queried with a certificate name and its password to get back the metadata whose alias the
     * helpers return.
     */
    private final CertificateDatabase certificateStore;

    @Inject
    public EapWifiConfigurator(@NotNull final CertificateDatabase certificateStore) {
        this.certificateStore = certificateStore;
    }

    @Override
    protected void configureEap(final WifiSettings settings, final WifiConfiguration configuration) {
        // Only WPA_EAP and IEEE8021X are added here, so a configuration that started with no key
        // management bits is classified as EAP by WifiConfigurations.getSecurityType.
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
        // The enterprise fields live in WifiEnterpriseConfig since API 18.
        final WifiEnterpriseConfig enterpriseConfig = configuration.enterpriseConfig;
        final int eapMethod = toPlatformEapMethod(settings.getEapMethod());
        // When the mapping yields NONE, setEapMethod is skipped and the enterprise config keeps
        // whatever EAP method it already held.
        if (eapMethod != WifiEnterpriseConfig.Eap.NONE) {
            enterpriseConfig.setEapMethod(eapMethod);
        }
        // Phase 2 is always written, so an unmapped value replaces any earlier phase-2 method with
        // Phase2.NONE.
        enterpriseConfig.setPhase2Method(toPlatformPhase2Method(settings.getPhase2Auth()));
        enterpriseConfig.setIdentity(settings.getUserName());
        enterpriseConfig.setAnonymousIdentity(settings.getAnonymousIdentity());
        enterpriseConfig.setPassword(settings.getPassword());
    }

    /**
     * LEAP and FAST have no platform method and are left unset.
     */
    static int toPlatformEapMethod(final EapMethod method) {
        // Every value other than TLS, TTLS and PEAP returns Eap.NONE, which configureEap takes as
        // leaving the method unchanged.
        switch (method) {
            case TLS:
                return WifiEnterpriseConfig.Eap.TLS;
            case TTLS:
                return WifiEnterpriseConfig.Eap.TTLS;
            case PEAP:
                return WifiEnterpriseConfig.Eap.PEAP;
            default:
                return WifiEnterpriseConfig.Eap.NONE;
        }
    }

    /**
     * PAP, MSCHAP, MSCHAPV2 and GTC map one to one; any other value, such as Phase2Auth.NONE,
     * returns Phase2.NONE.
     */
    static int toPlatformPhase2Method(final Phase2Auth auth) {
        switch (auth) {
            case PAP:
                return WifiEnterpriseConfig.Phase2.PAP;
            case MSCHAP:
                return WifiEnterpriseConfig.Phase2.MSCHAP;
            case MSCHAPV2:
                return WifiEnterpriseConfig.Phase2.MSCHAPV2;
            case GTC:
                return WifiEnterpriseConfig.Phase2.GTC;
            default:
                return WifiEnterpriseConfig.Phase2.NONE;
        }
    }

    /**
     * A null or empty name skips the lookup, and a null lookup result also gives "", so callers
     * see an empty string rather than a missing certificate.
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
     * Same rule as getCaCertificate, using the user certificate name and password.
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

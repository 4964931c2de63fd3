/*
 * Resolves the client certificate named by an account's issuer and serial number and renders it as
 * XML fragments for account configuration. The constructor performs the lookup once and fixes both
 * fields; hasCertificate tells whether both are set and should be checked before the two XML
 * getters, which are built from those fields.
 */
package net.quaritor.mobicontrol.email.exchange.processor;

import android.text.TextUtils;
import android.util.Base64;

import net.quaritor.mobicontrol.certificate.CertificateMetadata;
import net.quaritor.mobicontrol.email.exchange.configuration.NitrodeskAccount;

/**
 * Class that knows how to populate certificate information for EAS configuration.
 */
final class CertificateConfig {
    private final byte[] clientCert;
    private final String certPassword;
    /**
     * Package-visible; the constructor reads its settingsProvider, deviceInfoProvider and logger.
     */
    final NitrodeskExchangeProcessorService service;

    CertificateConfig(final NitrodeskExchangeProcessorService service, final NitrodeskAccount account) {
        this.service = service;
        // A lookup is tried only when issuer and serial number are both non-null; if no
        // certificate is found an error is logged and control falls through, leaving both fields
        // null.
        if (account.getCertificateIssuer() != null
        && account.getCertificateSerialNumber() != null) {
            service.getLogger().debugFormat("[%s$CertificateConfig] Certificate is present,configuring with SetUserConfiguration", getClass().getSimpleName());
            CertificateMetadata certificate = service.settingsProvider.findCertificate(account.getCertificateIssuer(), account.getCertificateSerialNumber());
            if (certificate != null) {
                clientCert = service.deviceInfoProvider.getData(certificate);
                certPassword = service.deviceInfoProvider.getType(certificate);
                return;
            } else {
                service.getLogger().errorFormat("[%s$CertificateConfig] Cannot file certificate, skipping", getClass().getSimpleName());
            }

        }
        service.getLogger().debugFormat("[%s][buildSetPoliciesXml] No certificate is present", getClass().getSimpleName());
        clientCert = null;
        certPassword = null;
    }
    
    /**
     * Whether there is a valid certificate to configure.
     * @return true, if both certificate and password are present
     */
    public boolean hasCertificate() {
        return certPassword != null && clientCert != null;
    }


    /**
     * Cert password xml.
     *
     * @return the string
     */
    public String getCertPasswordXml() {
        // String.valueOf turns a null password into the text "null", so call this only when
        // hasCertificate is true; HTML escaping keeps a quote in the password from ending the
        // attribute.
        return "certpassword='" + TextUtils.htmlEncode(String.valueOf(certPassword)) + "'";
    }

    /**
     * Client cert xml.
     *
     * @return the string
     */
    public String getClientCertXml() {
        // Flag 0 is Base64.DEFAULT, which wraps the output into lines of 76 characters; a null
        // clientCert cannot be encoded.
        return "\n<ClientCert>" + Base64.encodeToString(clientCert, 0) + "</ClientCert>\n";
    }

}

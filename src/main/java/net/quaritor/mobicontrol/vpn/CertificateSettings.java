package net.quaritor.mobicontrol.vpn;

import android.text.TextUtils;

/**
 * Issuer and serial number of the user and CA certificates of one VPN profile. A certificate is
 * present when both its issuer and serial number are set; a profile with a user certificate is
 * certificate based.
 */
public class CertificateSettings {
    private final String userCertificateIssuer;
    private final String userCertificateSerialNumber;
    private final String caCertificateIssuer;
    private final String caCertificateSerialNumber;

    public CertificateSettings(final String userCertificateIssuer, final String userCertificateSerialNumber,
                               final String caCertificateIssuer, final String caCertificateSerialNumber) {
        this.userCertificateIssuer = userCertificateIssuer;
        this.userCertificateSerialNumber = userCertificateSerialNumber;
        this.caCertificateIssuer = caCertificateIssuer;
        this.caCertificateSerialNumber = caCertificateSerialNumber;
    }

    public boolean hasUserCertificate() {
        // Both issuer and serial number must be non-empty. Either one alone counts as no
        // certificate.
        return !TextUtils.isEmpty(userCertificateIssuer) && !TextUtils.isEmpty(userCertificateSerialNumber);
    }

    public boolean hasCaCertificate() {
        return !TextUtils.isEmpty(caCertificateIssuer) && !TextUtils.isEmpty(caCertificateSerialNumber);
    }

    public boolean isCertificateBased() {
        // Only the user certificate decides this. A CA certificate alone does not make the profile
        // certificate based.
        return hasUserCertificate();
    }

    public String getUserCertificateIssuer() {
        return userCertificateIssuer;
    }

    public String getUserCertificateSerialNumber() {
        return userCertificateSerialNumber;
    }

    public String getCaCertificateIssuer() {
        return caCertificateIssuer;
    }

    public String getCaCertificateSerialNumber() {
        return caCertificateSerialNumber;
    }

    @Override
    public String toString() {
        // The output contains the issuers and serial numbers as they are.
        return "CertificateSettings{userIssuer='" + userCertificateIssuer + "', userSn='" + userCertificateSerialNumber
                + "', caIssuer='" + caCertificateIssuer + "', caSn='" + caCertificateSerialNumber + "'}";
    }
}

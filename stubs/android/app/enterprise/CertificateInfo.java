// Stand-in for the vendor enterprise SDK's installed-certificate entry (android.app.enterprise.CertificateInfo).
package android.app.enterprise;

import java.security.cert.Certificate;

public class CertificateInfo {

    private final Certificate certificate;

    CertificateInfo(final Certificate certificate) {
        this.certificate = certificate;
    }

    public Certificate getCertificate() {
        return certificate;
    }
}

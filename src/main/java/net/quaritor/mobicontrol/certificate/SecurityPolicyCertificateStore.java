/*
 * A CredentialStorage backed by SecurityPolicy: installs go straight to installCertificate, and
 * removal is done by certificate-type prefix. deleteCredential answers whether a currently valid
 * certificate with the same sanitized alias is installed. Subclasses supply the remaining
 * CredentialStorage members.
 */
package net.quaritor.mobicontrol.certificate;

import android.app.enterprise.CertificateInfo;
import android.app.enterprise.SecurityPolicy;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Preconditions2;

public abstract class SecurityPolicyCertificateStore implements CredentialStorage {

    private static final String PRIVATE_KEY_PREFIX = "USRPKEY_";

    private final SecurityPolicy securityPolicy;
    private final Logger logger;

    /**
     * Only the logger is null-checked; securityPolicy is stored as given.
     */
    protected SecurityPolicyCertificateStore(Logger logger, SecurityPolicy securityPolicy) {
        Preconditions2.checkNotNull(logger,
                "logger parameter can't be null.");

        this.securityPolicy = securityPolicy;
        this.logger = logger;
    }

    public Logger getLogger() {
        return logger;
    }

    @Override
    public boolean installCredential(String name, byte[] content, String format, String password) {
        // SecurityPolicy takes the arguments in a different order: format, content, alias name,
        // then password.
        return securityPolicy.installCertificate(format, content, name, password);
    }

    @Override
    public boolean deleteCredential(String name) {
        return isAlreadyInstalled(name);
    }

    /**
     * Returns true only for a certificate whose sanitized id equals the alias and whose validity
     * window holds the current time. The comparisons are strict, so a certificate expired or not
     * yet valid, or exactly at either bound, does not match; a null or empty list gives false.
     */
    protected boolean isAlreadyInstalled(String alias) {
        List<CertificateInfo> certInfoList = getInstalledCertificates();
        if (certInfoList != null && !certInfoList.isEmpty()) {
            for (final CertificateInfo certInfo : certInfoList) {
                String installedCert = CertificateKeyPair.sanitizeAlias(
                        CertificateUtils.getCertificateId((X509Certificate) certInfo.getCertificate()));
                Date notAfter = ((X509Certificate) certInfo.getCertificate()).getNotAfter();
                Date notBefore = ((X509Certificate) certInfo.getCertificate()).getNotBefore();
                Date today = new Date(System.currentTimeMillis());

                if (installedCert.equals(alias) && today.after(notBefore) && today.before(notAfter)) {
                    logger.warning("A valid CERT with the same alias is already installed!");
                    return true;
                }
            }
        }

        return false;
    }

    protected List<CertificateInfo> getInstalledCertificates() {
        return securityPolicy.getInstalledCertificates();
    }

    @Override
    public boolean setCredentialEnabled(String alias, boolean enabled) {

        if (enabled) {
            return securityPolicy.removeCertificate(alias, "CACERT_");
        } else {
            return securityPolicy.removeCertificate(alias, "USRCERT_")
                                 & securityPolicy.removeCertificate(alias, PRIVATE_KEY_PREFIX);
        }
    }

}

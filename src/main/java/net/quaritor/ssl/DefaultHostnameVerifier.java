/*
 * Matches a host name or IP address against a server certificate, on top of Apache's
 * AbstractVerifier. The subject common name is tried first, then the subject alternative names: IP
 * literals are compared by exact string against the SAN values, while other hosts go to
 * AbstractVerifier's own certificate check. verifyHostNameOrIp skips all of this when the root
 * certificate storage reports user trust. DelegatingTrustChecker calls the package-level method
 * instead, so that flag does not apply there.
 */
package net.quaritor.ssl;

import com.google.inject.Inject;

import java.net.InetSocketAddress;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

import javax.net.ssl.SSLException;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.certificate.CertificateUtils;

import org.apache.http.conn.ssl.AbstractVerifier;
import org.jetbrains.annotations.NotNull;

public class DefaultHostnameVerifier extends AbstractVerifier {
    /**
     * Passed as the strictWithSubDomains flag of AbstractVerifier.verify, so the non-strict
     * subdomain rule is used.
     */
    public static final boolean STRICT_WITH_SUB_DOMAINS = false;
    private final RootCertificateStorage rootCertificateStorage;

    @Inject
    public DefaultHostnameVerifier(@NotNull RootCertificateStorage rootCertificateStorage) {
        this.rootCertificateStorage = rootCertificateStorage;
    }

    @Override
    public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
        verify(host, cns, subjectAlts, STRICT_WITH_SUB_DOMAINS);
    }

    public void verifyHostNameOrIp(final String host, final X509Certificate certificate) throws SSLException {
        if (rootCertificateStorage.isUserTrusted()) {
            return;
        }
        verifyCertificateHostNameOrIp(host, certificate);
    }

    void verifyCertificateHostNameOrIp(final String host, final X509Certificate certificate) throws SSLException {
        // An exact, case-sensitive match of the subject common name is enough, and SANs are then
        // not consulted.
        if (host.equals(getCertificateSubjectCommonName(certificate))) {
            return;
        }

        final Collection<List<?>> altNames = getAlternativeNames(certificate);

        // getSubjectAlternativeNames returns null when the certificate has no SAN extension; both
        // that and an empty collection fail.
        if (altNames == null || altNames.isEmpty()) {
            throw new SSLException("not able to trust hostname: no alternative names found in server certificate");
        }

        if (isHostNameIsIPAddress(host)) {
            verifyIpAddress(host, altNames);
        } else {
            verify(host, certificate);
        }
    }

    private boolean isHostNameIsIPAddress(String host) {
        return host.equals(new InetSocketAddress(host, 0).getAddress().getHostAddress());
    }

    private String getCertificateSubjectCommonName(X509Certificate certificate) {
        return CertificateUtils.getCommonName(certificate.getSubjectDN().toString());
    }

    private Collection<List<?>> getAlternativeNames(X509Certificate certificate) throws SSLException {
        final Collection<List<?>> altNames;
        try {
            altNames = certificate.getSubjectAlternativeNames();
        } catch (CertificateParsingException e1) {
            throw new SSLException(e1);
        }
        return altNames;
    }

    @Legacy
    protected void verifyIpAddress(final String host, final Collection<List<?>> altNames) throws SSLException {
        // Each SAN entry is a list of a type number and a value. Any String value is compared,
        // whatever its type, and the first exact match accepts the host.
        for (final List<?> innerList : altNames) {
            for (final Object entry : innerList) {
                if (entry instanceof String) {
                    final String cnName = (String) entry;

                    if (host.equals(cnName)) {
                        return;
                    }
                }
            }
        }

        throw new SSLException("not able to trust hostname:" + host +
                "  found values are:  " + altNames.toString()
        );
    }
}

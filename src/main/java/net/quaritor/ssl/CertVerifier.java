/*
 * Classifies why a server chain failed, so the right user dialog can be chosen: a leaf not yet
 * valid, an expired leaf, or a chain that cannot be walked up to a self-signed certificate.
 * getCertificateValidationErrorType tests these in that order and returns the first match. The
 * chain walk searches the received certificates together with the builder's accepted issuers, so
 * its result depends on what that builder holds at call time. Null or empty chains match none of
 * the tests.
 */
package net.quaritor.ssl;

import com.google.common.base.Optional;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.bf.collect.FluentList;
import net.quaritor.mobicontrol.util.functional.function.Predicate2;

class CertVerifier {
    private final Logger logger;
    private final TrustCheckerChainBuilder builder;

    public CertVerifier(TrustCheckerChainBuilder builder, Logger logger) {
        this.logger = logger;
        this.builder = builder;
    }

    /**
     * Only the leaf at index 0 is examined; null or empty chains give false.
     */
    public boolean isCertificateTimeInvalid(X509Certificate[] chain) {
        return nonEmpty(chain) && checkCertTimeInvalid(chain[0]);
    }

    public boolean isCertificateExpired(X509Certificate[] chain) {
        return nonEmpty(chain) && checkCertificateExpiration(chain[0]);
    }

    public boolean isCertificateChainIncomplete(X509Certificate[] chain) {
        return nonEmpty(chain) && checkCertificateChainIncomplete(chain);
    }

    /**
     * checkValidity raises CertificateNotYetValidException or CertificateExpiredException; only
     * the former yields true here. An expired leaf is logged and yields false, leaving it to
     * checkCertificateExpiration.
     */
    private boolean checkCertTimeInvalid(X509Certificate clientInfo) {
        try {
            clientInfo.checkValidity();
        } catch (CertificateNotYetValidException e) {
            return true;
        } catch (CertificateException e) {
            logger.error("Exception", e);
        }

        return false;
    }

    /**
     * Mirror of checkCertTimeInvalid: true only for CertificateExpiredException, while a
     * not-yet-valid leaf is logged and gives false.
     */
    private boolean checkCertificateExpiration(X509Certificate clientInfo) {
        try {
            clientInfo.checkValidity();
        } catch (CertificateExpiredException e) {
            return true;
        } catch (CertificateException e) {
            logger.error("Exception", e);
        }

        return false;
    }

    /**
     * Walks issuer links from the leaf: for each certificate, the first pool entry whose subject
     * equals its issuer is taken as parent and must have signed it. Returns false once a parent is
     * self-signed, meaning its subject equals its issuer. Any exception, whether a missing issuer,
     * a repeated certificate or a failed signature, is logged and yields true. Example: chain
     * [leaf, intermediate] with the root among the accepted issuers walks leaf to intermediate to
     * root, so false; without that root the intermediate's issuer is not found and the result is
     * true.
     */
    private boolean checkCertificateChainIncomplete(X509Certificate[] chain) {
        Optional<X509Certificate> current = Optional.fromNullable(chain[0]);
        try {
            final List<X509Certificate> certificates = new ArrayList<X509Certificate>();
            // Received certificates come before the accepted issuers, so findCert prefers a
            // matching certificate from the chain.
            certificates.addAll(Arrays.asList(chain));
            certificates.addAll(builder.getAcceptedIssuers());

            final List<X509Certificate> visited = new ArrayList<X509Certificate>();
            // follow issuer links until a self-signed certificate is reached
            while (true) {
                // A certificate seen twice means the issuer links form a cycle, which would
                // otherwise loop forever.
                if (visited.contains(current.get())) {
                    logger.errorFormat("[checkServerTrusted] issuer loop");
                    throw new CertificateException("issuer loop");
                }
                visited.add(current.get());
                final Optional<X509Certificate> parent = findCert(current.get().getIssuerX500Principal(), certificates);
                if (!parent.isPresent()) {
                    logger.errorFormat("[checkServerTrusted] incomplete chain");
                    throw new CertificateException("incomplete chain");
                }

                current.get().verify(parent.get().getPublicKey());
                // A self-signed leaf resolves to itself as parent, verifies with its own key and
                // ends here with false on the first pass.
                if (!parent.get().getSubjectX500Principal().equals(parent.get().getIssuerX500Principal())) {
                    current = parent;
                } else {
                    return false;
                }
            }
        } catch (CertificateException e) {
            logger.error("exception", e);
        } catch (NoSuchAlgorithmException e) {
            logger.error("exception", e);
        } catch (InvalidKeyException e) {
            logger.error("exception", e);
        } catch (NoSuchProviderException e) {
            logger.error("exception", e);
        } catch (SignatureException e) {
            logger.error("exception", e);
        }

        return true;
    }

    /**
     * Linear search by subject principal; the first match wins when several certificates share a
     * subject.
     */
    private static Optional<X509Certificate> findCert(final X500Principal principal, List<X509Certificate> certificates) {
        return FluentList.fromCollection(certificates).findFirst(new Predicate2<X509Certificate>() {
            @Override
            public Boolean test(X509Certificate item) {
                return item.getSubjectX500Principal().equals(principal);
            }
        });
    }

    private static boolean nonEmpty(X509Certificate[] chain) {
        return (chain != null && chain.length > 0);
    }

    /**
     * Order matters: a chain whose leaf is not yet valid is reported as CERT_TIME_IS_NOT_VALID
     * even if it is also incomplete. Absent means none of the three checks matched, and then no
     * dialog is offered.
     */
    Optional<CertificateValidationErrorType> getCertificateValidationErrorType(X509Certificate[] chain) {
        if (isCertificateTimeInvalid(chain)) {
            return Optional.of(CertificateValidationErrorType.CERT_TIME_IS_NOT_VALID);
        } else if (isCertificateExpired(chain)) {
            return Optional.of(CertificateValidationErrorType.CERT_EXPIRED);
        } else if (isCertificateChainIncomplete(chain)) {
            return Optional.of(CertificateValidationErrorType.GENERAL_CERT_ERROR);
        }

        return Optional.absent();
    }
}

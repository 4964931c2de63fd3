/*
 * Gives the delegating trust checker the key store bound under @MobiControlPKI, which
 * RootCertificateManager fills with MobiControl root certificates, plus the shared hostname
 * verifier. TrustCheckerChainBuilder finds it by its simple class name when the MobiControl TLS
 * mode bit is set.
 */
package net.quaritor.ssl;

import com.google.inject.Inject;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.ssl.certificate.CertificateStore;
import net.quaritor.ssl.certificate.MobiControlPKI;

/**
 * Trust checker backed by the MobiControl PKI certificate store.
 */
public class MobiControlTrustChecker extends DelegatingTrustChecker {
    @Inject
    public MobiControlTrustChecker(@MobiControlPKI final CertificateStore storage,
                                   final DefaultHostnameVerifier defaultHostnameVerifier,
                                   final Logger logger) throws NoSuchAlgorithmException, KeyStoreException {
        super(storage, defaultHostnameVerifier, logger);

        logger.debug("[MobiControlTrustChecker][constructor]");
    }
}

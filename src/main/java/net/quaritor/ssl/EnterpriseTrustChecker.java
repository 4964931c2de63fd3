/*
 * DelegatingTrustChecker bound by injection to the enterprise PKI certificate store; it adds no
 * behaviour of its own, so its trust and hostname checks are exactly the inherited ones.
 */
package net.quaritor.ssl;

import com.google.inject.Inject;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.ssl.certificate.CertificateStore;
import net.quaritor.ssl.certificate.EnterprisePKI;

public class EnterpriseTrustChecker extends DelegatingTrustChecker {
    @Inject
    public EnterpriseTrustChecker(@EnterprisePKI CertificateStore certificateStore,
                                  DefaultHostnameVerifier hostnameVerifier, Logger logger) throws NoSuchAlgorithmException, KeyStoreException {
        super(certificateStore, hostnameVerifier, logger);
    }
}

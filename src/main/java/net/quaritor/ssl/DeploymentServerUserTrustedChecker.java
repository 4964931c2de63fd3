/*
 * Accepts a server only when its leaf certificate is held, byte for byte, in the deployment server
 * store of user-approved certificates. It replaces the inherited check, so the inherited trust
 * manager and hostname steps do not run here. The store is opened with a password fetched from the
 * provider on every check, and key store errors are rethrown as CertificateException.
 */
package net.quaritor.ssl;

import com.google.inject.Inject;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.ssl.certificate.CertificateStore;
import net.quaritor.ssl.certificate.DeploymentServerUserTrustedPKI;

import org.jetbrains.annotations.NotNull;

/**
 * Trust checker which validates if the certificates is in trusted storage.
 */
public class DeploymentServerUserTrustedChecker extends DelegatingTrustChecker {

    private final CertificateStore userTrustedKeyStore;
    private final KeyStorePasswordProvider keyStorePasswordProvider;

    @Inject
    public DeploymentServerUserTrustedChecker(@DeploymentServerUserTrustedPKI final CertificateStore userTrustedKeyStore,
                                              final DefaultHostnameVerifier hostnameVerifier, final Logger logger,
                                              final KeyStorePasswordProvider keyStorePasswordProvider) {
        super(userTrustedKeyStore, hostnameVerifier, logger);
        this.userTrustedKeyStore = userTrustedKeyStore;
        this.keyStorePasswordProvider = keyStorePasswordProvider;
    }

    @Override
    public void checkServerTrusted(@NotNull final X509Certificate[] x509Certificates, final String s, final String sslHost)
            throws CertificateException {
        // Uses the inherited size test on the injected store.
        if (!hasCerts()) {
            throw new CertificateException("No certificate entries found in user certificate storage");
        }
        try {
            doCheckServerTrusted(x509Certificates);
        } catch (KeyStoreException e) {
            throw new CertificateException(e);
        }
    }

    private void doCheckServerTrusted(X509Certificate[] chain) throws KeyStoreException, CertificateException {
        final KeyStore trustedRootStore = userTrustedKeyStore.getKeyStore(keyStorePasswordProvider.getPassword());
        // getCertificateAlias finds an entry whose certificate equals the leaf; null means the
        // leaf is not stored.
        final String alias = trustedRootStore.getCertificateAlias(chain[0]);
        if (alias == null) {
            throw new CertificateException("The certificate with hash " + chain[0].getSubjectDN() + " is not found in the user certificate storage");
        }

        // The stored certificate's encoding must equal the leaf's exactly.
        if (!Arrays.equals(trustedRootStore.getCertificate(alias).getEncoded(), chain[0].getEncoded())) {
            throw new CertificateException("The certificate with hash " + chain[0].getSubjectDN() + " is not trusted.");
        }
    }
}

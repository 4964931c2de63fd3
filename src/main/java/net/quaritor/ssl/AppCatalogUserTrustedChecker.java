/*
 * Accepts a server only when its leaf certificate is already held, byte for byte, in the App
 * Catalog user-trusted store. On each check the KeyStore is requested with the password from
 * KeyStorePasswordProvider. Every failure leaves checkServerTrusted as a CertificateException.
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

import org.jetbrains.annotations.NotNull;

/**
 * Class that verifies if the certificate received from the remote host is in the App Catalog Trusted certificate storage
 */
public class AppCatalogUserTrustedChecker extends DelegatingTrustChecker {

    private final CertificateStore userTrustedKeyStore;

    private final KeyStorePasswordProvider keyStorePasswordProvider;

    @Inject
    public AppCatalogUserTrustedChecker(@AppCatalogUserTrustedPKI final CertificateStore userTrustedKeyStore,
                                        final DefaultHostnameVerifier hostnameVerifier,
                                        final Logger logger,
                                        final KeyStorePasswordProvider keyStorePasswordProvider) {
        super(userTrustedKeyStore, hostnameVerifier, logger);
        this.userTrustedKeyStore = userTrustedKeyStore;
        this.keyStorePasswordProvider = keyStorePasswordProvider;
    }

    @Override
    public void checkServerTrusted(@NotNull final X509Certificate[] chain, final String s, final String host) throws CertificateException {
        // An empty store fails at once, before any KeyStore is requested.
        if (!hasCerts()) {
            throw new CertificateException("No certificate entries found in user certificate storage");
        }

        try {
            doCheckServerTrusted(chain);
        } catch (final KeyStoreException e) {
            // Wrapping the KeyStoreException means callers only need to handle
            // CertificateException.
            throw new CertificateException(e);
        }
    }

    private void doCheckServerTrusted(final X509Certificate[] chain) throws KeyStoreException, CertificateException {
        final KeyStore ks = userTrustedKeyStore.getKeyStore(keyStorePasswordProvider.getPassword());
        // Only the first, leaf certificate is checked and the rest of the chain is not consulted;
        // an empty chain throws ArrayIndexOutOfBoundsException here.
        final X509Certificate remoteCert = chain[0];
        // getCertificateAlias looks for an entry whose certificate equals the remote one; null
        // means no such entry exists.
        final String alias = ks.getCertificateAlias(remoteCert);
        if (alias == null) {
            throw new CertificateException(
                    "The certificate with hash " + remoteCert.getSubjectDN() + " is not found in the user certificate storage");
        }
        // The encoded forms are compared again, so the match rests on identical DER bytes and not
        // only on the KeyStore's equality lookup.
        final byte[] storedCert = ks.getCertificate(alias).getEncoded();
        if (!Arrays.equals(storedCert, remoteCert.getEncoded())) {
            throw new CertificateException("The certificate with hash " + remoteCert.getSubjectDN() + " is not trusted.");
        }
    }
}

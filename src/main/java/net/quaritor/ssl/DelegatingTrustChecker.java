/*
 * Wraps one certificate store in a platform X509TrustManager and checks a server chain against it,
 * then checks the leaf against the connection host. setupTrustManager must run before
 * checkServerTrusted, because that is where the trust manager is built from the store and
 * password. With a null store, the TrustManagerFactory is initialised with no key store, which in
 * JSSE means the platform's default trust anchors. Failures of either step surface as
 * CertificateException, so BaseX509TrustManager can move on to its next checker.
 */
package net.quaritor.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.annotation.Nullable;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.ssl.certificate.CertificateStore;

import org.jetbrains.annotations.NotNull;

/**
 * Trust checker that works with a specific certificate storage and delegates
 * the checks to an {@link X509TrustManager} built from it.
 */
public class DelegatingTrustChecker {

    /**
     * Null until setupTrustManager succeeds; replaced on each successful setup and left as it was
     * when setup fails.
     */
    private X509TrustManager trustManager;
    private final DefaultHostnameVerifier hostnameVerifier;
    private final Logger logger;
    private final CertificateStore certificateStore;

    public DelegatingTrustChecker(@Nullable CertificateStore certificateStore,
                                  DefaultHostnameVerifier hostnameVerifier, Logger logger) {
        this.hostnameVerifier = hostnameVerifier;
        this.logger = logger;
        this.certificateStore = certificateStore;
    }

    /**
     * Delegate a trust checking to attached {@link X509TrustManager TrustManager}
     * and then verifies the host name.
     *
     * @param chain   chain of server certificates
     * @param s       key exchange algorithm
     * @param sslHost host provided during SSL connection attempt
     * @throws CertificateException
     * @see {@link X509TrustManager#checkServerTrusted}
     */
    public void checkServerTrusted(X509Certificate[] chain, String s, String sslHost) throws CertificateException {
        // A checker with nothing to check against rejects at once instead of delegating.
        if (!hasCerts()) {
            throw new CertificateException("No Root Certs to verify Server Certificate against");
        }
        trustManager.checkServerTrusted(chain, s);
        try {
            // Runs only after the chain itself passed. It calls the package-level hostname method,
            // so the user trust flag does not skip it.
            secondStepVerification(chain, sslHost);
        } catch (SSLException e) {
            getLogger().error("[ssl] Error occurred", e);
            // Wrapped so callers see one exception type for both chain and hostname failures.
            throw new CertificateException("Hostname Verification Failed", e);
        }
    }

    public X509TrustManager getX509TrustManager() {
        return trustManager;
    }

    public boolean hasCerts() {
        // With no store, certificates are counted through the default trust manager's accepted
        // issuers; false if setup has not produced a trust manager.
        if (certificateStore == null){
            return trustManager != null && trustManager.getAcceptedIssuers().length > 0;
        }

        return certificateStore.size() > 0;
    }

    /**
     * Implementation-specific builder Method.
     *
     * @param password
     */

    public void setupTrustManager(final char[] password) {
        try {
            // The password opens the store; a null store makes tmf.init use the platform default
            // trust store.
            final KeyStore store = certificateStore == null ? null : certificateStore.getKeyStore(password);
            if (store != null) {
                getLogger().debugFormat("[ssl]set password [%s] for keystore[%s] class [%s] storage size[%s]", "***", store, getClass().getSimpleName(),
                        certificateStore.size());
            }

            final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(store);

            // May be null if the factory offers no X509TrustManager.
            trustManager = findX509TrustManager(tmf);
        } catch (NoSuchAlgorithmException e) {
            getLogger().error("[ssl]error getting TrustManagerFactory", e);
        } catch (KeyStoreException e) {
            getLogger().error("[ssl]error getting TrustManagerFactory", e);
        }
    }

    protected Logger getLogger() {
        return logger;
    }

    @Nullable
    private static X509TrustManager findX509TrustManager(@NotNull TrustManagerFactory tmf) {
        // Returns the first X509TrustManager among the factory's managers.
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }

        return null;
    }

    private void secondStepVerification(final X509Certificate[] chain, final String sslHost) throws SSLException {
        // Only the leaf at index 0 is matched against the host.
        X509Certificate clientInfo = chain[0];
        hostnameVerifier.verifyCertificateHostNameOrIp(sslHost, clientInfo);
    }
}

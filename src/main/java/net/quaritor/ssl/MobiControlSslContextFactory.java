/*
 * Builds a new TLS SSLContext on each call, whose only trust manager is the one
 * DefaultX509TrustManagerProvider creates for the given host; as a singleton it shares that one
 * provider across all callers.
 */
package net.quaritor.ssl;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.jetbrains.annotations.NotNull;

@Singleton
public class MobiControlSslContextFactory implements SslContextFactory {
    private DefaultX509TrustManagerProvider defaultX509TrustManagerProvider;

    @Inject
    public MobiControlSslContextFactory(DefaultX509TrustManagerProvider defaultX509TrustManagerProvider) {
        this.defaultX509TrustManagerProvider = defaultX509TrustManagerProvider;
    }

    @Override
    public SSLContext getContext(@NotNull String hostname) throws NoSuchAlgorithmException, KeyManagementException {
        final SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean the context presents no client certificate; each call gets its
        // own SecureRandom and host-specific trust manager, so a context is never shared between
        // hosts.
        sslContext.init(null, new TrustManager[]{defaultX509TrustManagerProvider.createForHost(hostname)}, new SecureRandom());
        return sslContext;
    }

}

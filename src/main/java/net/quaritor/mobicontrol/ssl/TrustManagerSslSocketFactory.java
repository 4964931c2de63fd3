package net.quaritor.mobicontrol.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * TLS socket factory whose server certificates are checked by the given trust manager.
 */
public class TrustManagerSslSocketFactory extends SSLSocketFactory {

    /**
     * The provider picks which TLS versions this context supports.
     */
    private static final String PROTOCOL = "TLS";

    private final SSLSocketFactory delegate;

    public TrustManagerSslSocketFactory(final X509TrustManager trustManager, final Logger logger) {
        try {
            final SSLContext sslContext = SSLContext.getInstance(PROTOCOL);
            // Null key managers mean no client certificate is offered. Null randomness means the
            // platform's default source is used.
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            this.delegate = sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            logger.error("[TrustManagerSslSocketFactory] failed to set up the TLS context", e);
            // Rethrown unchecked, so construction fails outright instead of leaving a factory
            // without a delegate.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Every method delegates unchanged, so every socket made here is checked by the given trust
     * manager.
     */
    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
        // socket also closes that socket.
        return delegate.createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket(final String host, final int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort) throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(final InetAddress host, final int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort) throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
}

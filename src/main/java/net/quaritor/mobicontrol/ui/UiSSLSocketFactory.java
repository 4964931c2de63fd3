/*
 * Lets Apache HttpClient open TLS connections through a given SSLContext. createSocket() supplies
 * an unconnected SSL socket, and connectSocket connects it using the connect timeout from the HTTP
 * params. The layered createSocket wraps an existing connected socket in TLS. isSecure reports
 * whether a socket is an SSLSocket.
 */
package net.quaritor.mobicontrol.ui;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Adapter exposing an SSLContext as an HttpClient LayeredSocketFactory.
 */
public class UiSSLSocketFactory implements LayeredSocketFactory {

    private final SSLContext sslContext;

    /**
     * Creates SSLSocket factory.
     */
    public UiSSLSocketFactory(final SSLContext sslContext) throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {

        // Only stores the context; this body throws none of the declared checked exceptions.
        this.sslContext = sslContext;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Socket connectSocket(final Socket sock, final String host, final int port, final InetAddress localAddress, final int localPort, final HttpParams params) throws IOException {

        // The address is built from host and port, and the connect timeout is taken from params.
        final InetSocketAddress remoteAddr = new InetSocketAddress(host, port);
        // localAddress and localPort are not used, so no local binding happens here; a connection
        // timeout of 0 means waiting without limit.
        sock.connect(remoteAddr, HttpConnectionParams.getConnectionTimeout(params));

        return sock;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSecure(final Socket sock) {
        // An SSLSocket counts as secure whether or not its handshake has run.
        return sock instanceof SSLSocket;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket; with autoClose true, closing the TLS socket
        // also closes the underlying one.
        return this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Socket createSocket() throws IOException {
        // Each call asks the context for its socket factory and returns an unconnected socket for
        // connectSocket to connect.
        return this.sslContext.getSocketFactory().createSocket();
    }
}

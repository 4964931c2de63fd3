/*
 * Supplies an SSLContext set up for connections to a named host.
 */
package net.quaritor.ssl;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

public interface SslContextFactory {
    SSLContext getContext(String hostname) throws NoSuchAlgorithmException, KeyManagementException;
}

/*
 * Builds unconnected sockets with a read timeout already set: a TLS socket from an SSL context
 * looked up by the server's host, or a plain socket from the platform default factory. Any checked
 * failure from lookup, creation or configuration is rethrown wrapped in SocketCreationException,
 * so callers handle one exception type.
 */
package net.quaritor.connection.wire;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.net.SocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import net.quaritor.deployment.DeploymentServer;
import net.quaritor.mobicontrol.annotation.Setting;
import net.quaritor.mobicontrol.annotation.Settings2;
import net.quaritor.ssl.SslContextFactory;

@Singleton
@Settings2(values = {
  @Setting(name = "android.permission.INTERNET", type = SocketFactory.class),
  @Setting(name = "android.permission.INTERNET", type = SSLSocketFactory.class)
})
public class SocketCreator {
  private final SslContextFactory sslContextFactory;

  @Inject
  public SocketCreator(SslContextFactory sslContextFactory) {
    this.sslContextFactory = sslContextFactory;
  }

  public Socket createSslSocket(DeploymentServer server, int timeout) throws SocketCreationException {
    try {
      // The no-argument createSocket returns an unconnected socket; connecting is left to the
      // caller.
      SSLSocket socket = (SSLSocket)sslContextFactory.getContext(server.getHost()).getSocketFactory().createSocket();
      // The timeout is in milliseconds; GuardedSocket.create rejects a socket whose timeout is
      // zero.
      socket.setSoTimeout(timeout);
      return socket;
    } catch (NoSuchAlgorithmException e) {
      throw new SocketCreationException(e);
    } catch (KeyManagementException e) {
      throw new SocketCreationException(e);
    } catch (UnknownHostException e) {
      throw new SocketCreationException(e);
    } catch (SocketException e) {
      throw new SocketCreationException(e);
    } catch (IOException e) {
      throw new SocketCreationException(e);
    }

  }

  // Static, so it needs no injected SSL context factory.
  public static Socket createSocket2(int timeout) throws SocketCreationException {
    try {
      Socket socket = SocketFactory.getDefault().createSocket();
      socket.setSoTimeout(timeout);
      return socket;
    } catch (IOException e) {
      throw new SocketCreationException(e);
    }
  }
}

/*
 * Per-connection state: fixed settings and logger, plus a socket, stream and server endpoint that
 * are set as the connection proceeds and read back as Optionals, absent until set or when set to
 * null.
 */
package net.quaritor.connection.wire;

import com.google.common.base.Optional;

import java.net.Socket;

import net.quaritor.deployment.ConnectionSettings;
import net.quaritor.deployment.DeploymentServer;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.Nullable;

public interface ConnectionContext {
  ConnectionSettings getSettings();

  void setSocket(@Nullable Socket socket);

  void setStream(@Nullable SocketStream stream);

  void setEndpoint(@Nullable DeploymentServer endpoint);

  Optional<Socket> getSocket();

  Logger getLogger();

  Optional<DeploymentServer> getEndpoint();

  Optional<SocketStream> getStream();
}

/*
 * Field-backed connection state built by injection with its settings and logger; each setter
 * stores its value as given, null included, and each Optional getter wraps the current field on
 * every call.
 */
package net.quaritor.connection.wire;

import com.google.common.base.Optional;

import java.net.Socket;

import javax.inject.Inject;

import net.quaritor.deployment.ConnectionSettings;
import net.quaritor.deployment.DeploymentServer;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultConnectionContext implements ConnectionContext {
  /**
   * These three mutable fields start null, so getSocket, getEndpoint and getStream return absent
   * until the matching setter runs.
   */
  private Socket socket;
  private DeploymentServer endpoint;
  private SocketStream stream;
  private final ConnectionSettings settings;
  private final Logger logger;

  @Inject
  public DefaultConnectionContext(ConnectionSettings settings, Logger logger) {
    this.settings = settings;
    this.logger = logger;
  }

  @Override
  public ConnectionSettings getSettings() {
    return settings;
  }

  @Override
  @NotNull
  public Optional<Socket> getSocket() {
    // fromNullable turns a null field into Optional.absent(), so callers never get null here.
    return Optional.fromNullable(socket);
  }

  @Override
  public void setSocket(@Nullable Socket socket) {
    this.socket = socket;
  }

  @Override
  public Logger getLogger() {
    return logger;
  }

  @Override
  @NotNull
  public Optional<DeploymentServer> getEndpoint() {
    return Optional.fromNullable(endpoint);
  }

  @Override
  public void setEndpoint(DeploymentServer endpoint) {
    this.endpoint = endpoint;
  }

  @Override
  @NotNull
  public Optional<SocketStream> getStream() {
    return Optional.fromNullable(stream);
  }

  @Override
  public void setStream(SocketStream stream) {
    this.stream = stream;
  }
}

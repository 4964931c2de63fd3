/*
 * Carries the underlying cause when SocketCreator fails to build or configure a socket.
 */
package net.quaritor.connection.wire;

import net.quaritor.mobicontrol.MobiControlException;

public class SocketCreationException extends MobiControlException {
  public SocketCreationException(Throwable cause) {
    super(cause);
  }
}

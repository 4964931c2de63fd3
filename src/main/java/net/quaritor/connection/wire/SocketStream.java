/*
 * Minimal byte stream over a socket; callers such as FramedWireChannel treat a read of -1 as the
 * peer closing.
 */
package net.quaritor.connection.wire;

import java.io.IOException;

public interface SocketStream {
  int read(final byte[] buffer, int bufferOffset, int byteCount) throws IOException;

  void close() throws IOException;

  void write(final byte[] data, int offset, int byteCount) throws IOException;
}

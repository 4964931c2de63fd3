/*
 * Reads and writes length-prefixed frames over a SocketStream. Each incoming frame starts with a
 * four-byte big-endian length that counts the header itself; receive reads that header, then the
 * rest of the frame, into one BinaryBuffer with the header bytes in front. send writes a buffer
 * out unchanged, adding no prefix.
 */
package net.quaritor.connection.wire;

import java.io.EOFException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import net.quaritor.crypto.BinaryBuffer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FramedWireChannel implements WireChannel {
  private static final int HEADER_SIZE = Integer.SIZE / 8;
  private static final int INVALID_LENGTH = -1;

  private final byte[] headerBytes = new byte[HEADER_SIZE];
  private final SocketStream stream;
  private final IntBuffer headerInts;


  public FramedWireChannel(@NotNull final SocketStream stream) {
    this.stream = stream;
    // headerInts is a view over headerBytes, so whatever readFully puts in the array decodes as
    // one big-endian int.
    headerInts = ByteBuffer.wrap(headerBytes).asIntBuffer();
  }

  @Nullable
  @Override
  public BinaryBuffer receive() throws IOException {

    int length = readLength();
    if (INVALID_LENGTH < length) {
      BinaryBuffer buffer = new BinaryBuffer(headerBytes.length + length);
      buffer.writeRaw(headerBytes);
      buffer.ensureCapacity(length);
      // Example: a length of 10 means 4 header bytes already copied and 6 more read at offset 4,
      // then a limit of 10.
      readFully(buffer.getBuffer(), HEADER_SIZE, length - HEADER_SIZE);
      buffer.setLimit(length);
      buffer.rewind();
      return buffer;
    } else {
      return null;
    }
  }

  private void readFully(byte[] buffer, int offset, int length) throws IOException {
    int totalBytesRead = 0;
    int lengthLeft = length;

    // A stream read may return fewer bytes than asked, so this repeats until all arrive; -1 means
    // the peer closed mid-frame.
    while (totalBytesRead < length) {
      final int bytesRead = stream.read(buffer, offset, lengthLeft);
      if (bytesRead == -1) {
        throw new EOFException("[MobiControlWireProtocol][read] Connection closed by peer");
      } else {
        totalBytesRead += bytesRead;
        offset += bytesRead;
        lengthLeft -= bytesRead;
      }
    }
  }

  private int readLength() throws IOException {
    readFully(headerBytes, 0, headerBytes.length);
    ((Buffer) headerInts).rewind();

    int length = headerInts.get();
    if (length < 6) {
      throw new IOException("[MobiControlWireProtocol][read] Invalid packet size: " + length);
    }
    return length;
  }

  @Override
  public void send(@Nullable BinaryBuffer buffer) throws IOException {
    if (buffer != null) {
      stream.write(buffer.getBuffer(), 0, buffer.size());
    }
  }
}

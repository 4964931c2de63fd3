/*
 * Moves whole frames as BinaryBuffers; receive may return null, and send accepts null.
 */
package net.quaritor.connection.wire;

import java.io.IOException;

import net.quaritor.crypto.BinaryBuffer;

import org.jetbrains.annotations.Nullable;

public interface WireChannel {

  @Nullable
  BinaryBuffer receive() throws IOException;

  void send(@Nullable BinaryBuffer buffer) throws IOException;
}

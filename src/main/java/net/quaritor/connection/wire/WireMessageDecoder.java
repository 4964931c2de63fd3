/*
 * Turns one received frame into a typed message, throwing IOException on failure.
 */
package net.quaritor.connection.wire;

import java.io.IOException;

import net.quaritor.comm.BaseMsg;
import net.quaritor.crypto.BinaryBuffer;

public interface WireMessageDecoder {
  BaseMsg decode(BinaryBuffer buffer) throws IOException;
}

/*
 * Turns one framed buffer into a typed message in two passes: a header-only read finds the message
 * type, the type selects a factory from the injected map, and the new message then deserializes
 * the whole buffer from its start. Every failure along the way is raised as an IOException, never
 * returned as null.
 */
package net.quaritor.connection.wire;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;

import net.quaritor.comm.BaseMsg;
import net.quaritor.comm.FileFilterMsg;
import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.comm.provider.MsgProviderFactory;
import net.quaritor.mobicontrol.CommMessageProviders;
import net.quaritor.mobicontrol.logging.Logger;

public class DefaultWireMessageDecoder implements WireMessageDecoder {
  private final Map<Integer, MsgProviderFactory> messageProviders;
  private final Logger logger;

  @Inject
  public DefaultWireMessageDecoder(@CommMessageProviders Map<Integer, MsgProviderFactory> messageProviders, Logger logger) {
    this.messageProviders = messageProviders;
    this.logger = logger;
  }


  @Override
  public BaseMsg decode(BinaryBuffer buffer) throws IOException {
    return decodeMessage(buffer);
  }

  private BaseMsg decodeMessage(BinaryBuffer buffer) throws IOException {
    BaseMsg msg;

    // read the message header to find its type
    FileFilterMsg filter = new FileFilterMsg(logger);
    // The header read also checks the message signature; a false result is reported as an invalid
    // signature.
    if (!filter.readBody(buffer)) {
      throw new IOException("[MCWireMessageDecoder][getMessageFromStream] Invalid message signature.");
    }

    // The map is keyed by the header's type number, and a type with no registered factory is
    // rejected.
    MsgProviderFactory providerFactory = messageProviders.get(filter.getType());
    if (providerFactory == null) {
      throw new IOException(
              String.format("[MCWireMessageDecoder][getMessageFromStream] unknown message type. MessageType is [%d]", filter.getType()));
    }
    msg = providerFactory.createProvider(logger);
    if (msg == null) {
      throw new IOException(
              String.format("[MCWireMessageDecoder][getMessageFromStream] message is null. MessageType is [%d]", filter.getType()));
    }
    // Reading the header advanced the buffer, so it is rewound before the full message
    // deserializes from it.
    buffer.rewind();

    if (!msg.deserialize(buffer)) {
      throw new IOException("[MCWireMessageDecoder][getMessageFromStream] Cannot load message [" + msg + "]");
    }
    msg.setLastMsgId(msg.getSessionId());
    logger.debugFormat("[MCWireMessageDecoder][getMessageFromStream] <== (receive): %s", msg);
    return msg;
  }
}

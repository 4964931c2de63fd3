package net.quaritor.mobicontrol.location;

import net.quaritor.comm.BaseMsg;
import net.quaritor.comm.CommException;

/**
 * Handler of incoming messages of one type, bound under its message type code; typed by the
 * message it processes, while sendAsResponse and send take any BaseMsg.
 */
public interface IncomingMessageHandler<T extends BaseMsg> {
  void onDisconnected();
  void process(T message) throws CommException;
  void onConnected();
  void sendAsResponse(BaseMsg message) throws CommException;
  void send(BaseMsg message) throws CommException;
}

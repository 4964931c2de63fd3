package net.quaritor.mobicontrol.location;

import net.quaritor.comm.BaseMsg;
import net.quaritor.comm.CommException;

/**
 * Handler of incoming messages of one type, bound under its message type code; typed by the
 * message it processes, while fail and retry take any BaseMsg.
 */
public interface IncomingMessageHandler<T extends BaseMsg> {
  void onDisconnected();
  void process(T message) throws CommException;
  void onConnected();
  void fail(BaseMsg message) throws CommException;
  void retry(BaseMsg retry) throws CommException;
}

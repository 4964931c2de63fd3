package net.quaritor.mobicontrol.location;

import net.quaritor.comm.BaseMsg;
import net.quaritor.comm.CommException;

/**
 * Callback contract for a location exchange typed by the message it processes; fail and retry take
 * any BaseMsg.
 */
public interface LocationListener2<T extends BaseMsg> {
  void start();
  void process(T message) throws CommException;
  void stop();
  void fail(BaseMsg message) throws CommException;
  void retry(BaseMsg retry) throws CommException;
}

package net.quaritor.mobicontrol.shield;

import net.quaritor.comm.NotifyMsg;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Implemented by Shield alerts that can build a NotifyMsg, using the caller's logger.
 */
public interface ShieldAlert {
    NotifyMsg toNotifyMsg(Logger logger);
}

/*
 * Contract for messages bound for the server. Each one can be wrapped as a bus message, converted
 * to a NotifyMsg for a device id, and, being Parcelable, carried in bundles and stored.
 */
package net.quaritor.mobicontrol.dsmessage;

import android.os.Parcelable;

import net.quaritor.comm.NotifyMsg;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;

import org.jetbrains.annotations.NotNull;

/**
 * Wrapper for server message.
 */
public interface ServerMessage extends Parcelable {
    String MESSAGE_KEY = "message";

    @NotNull
    Message2 toBusMessage();

    @NotNull
    NotifyMsg toNotifyMessage(final Logger logger, @NotNull final String deviceId);
}

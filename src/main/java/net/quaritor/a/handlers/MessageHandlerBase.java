package net.quaritor.a.handlers;

import java.io.IOException;

import net.quaritor.comm.BaseMsg;
import net.quaritor.comm.CommException;
import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.mobicontrol.location.IncomingMessageHandler;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.pocket.PocketListener;

/**
 * Base for message handlers: sends replies over the queue, and only while connected. Sends made at
 * any other time are logged and dropped.
 */
public abstract class MessageHandlerBase<T extends BaseMsg> implements
        PocketListener, IncomingMessageHandler<T> {
    private boolean connected;
    private final ControllableMessageQueue connection;
    private final Logger logger;

    public MessageHandlerBase(ControllableMessageQueue connection, Logger logger) {
        this.connection = connection;
        this.logger = logger;
    }

    @Override
    public void onConnected() {
        // onConnected() sets connected to true and onDisconnected() sets it to false, so sends work
        // only after onConnected().
        this.connected = true;
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public void onDisconnected() {
        this.connected = false;
    }

    public Logger getLogger() {
        return logger;
    }

    @Override
    public void sendAsResponse(BaseMsg message) throws CommException {
        message.setResponseFlag();
        send(message);
    }

    @Override
    public void send(BaseMsg message) throws CommException {
        if (connected) {
            try {
                connection.send(message);
            } catch (IOException e1) {
                throw new CommException(e1);
            }
        } else {
            logger
                    .errorFormat(
                            "[sendMessage]connection to ds is not available at the moment source[%s]",
                            this.toString());
        }
    }

    @Override
    public String toString() {
        return "MessageHandlerBase{" + '}';
    }

    @Override
    public void sendBuffer(BinaryBuffer buffer) throws IOException {
        if (connected) {
            connection.sendBuffer(buffer);
        } else {
            logger
                    .errorFormat(
                            "[sendBuffer]connection to ds is not available at the moment source[%s]",
                            this.toString());
        }
    }

    @Override
    public void onPocketDisconnect() {
        // nothing to do by default
    }
}

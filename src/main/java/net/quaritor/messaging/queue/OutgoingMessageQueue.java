/*
 * Hands serialized outgoing messages to a consumer through a SynchronousQueue, so each put blocks
 * until another thread takes the buffer. Sending works only while enabled. When disabled, buffers
 * are dropped with a warning and the send methods return false; sendPrepared ignores that result.
 */
package net.quaritor.messaging.queue;

import java.io.IOException;
import java.util.concurrent.SynchronousQueue;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.comm.BaseMsg;
import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.logging.Logger;

@Singleton
public class OutgoingMessageQueue extends SynchronousQueue<BinaryBuffer> implements ControllableMessageQueue {
    private volatile boolean enabled;
    private final Logger logger;

    @Inject
    public OutgoingMessageQueue(Logger logger) {
        this.logger = logger;
    }

    @Override

    public void enable() {
        this.enabled = true;
    }

    @Override

    public void disable() {
        this.enabled = false;
    }

    @Override

    public boolean send(BaseMsg msg) throws IOException {
        logger.debugFormat("[MCMessageQueue][sendMessage] ==>(send) %s", msg);
        BinaryBuffer buffer = new BinaryBuffer();
        msg.serialize(buffer);
        // Rewinds so the consumer reads from the start of what serialize wrote.
        buffer.rewind();
        return sendBuffer(buffer);
    }

    @Override

    public boolean sendBuffer(BinaryBuffer buffer) throws IOException {
        try {
            boolean sent;
            if (this.enabled) {
                // The enabled check comes before blocking, so disable does not release a put that
                // is already waiting.
                put(buffer);
                sent = true;
            } else {
                logger.warning("[MCMessageQueue][sendBuffer] could not put message on queue");
                sent = false;
            }
            return sent;
        } catch (InterruptedException e) {
            // Restores the interrupt flag before converting the exception, so callers can still
            // see the interruption.
            Thread.currentThread().interrupt();
            throw new IOException("[MCMessageQueue][sendBuffer] Failed to put message to queue: " + e);
        }
    }

    @Override

    public void sendPrepared(BaseMsg msg) throws IOException {
        msg.setNotificationFlag();
        send(msg);
    }
}

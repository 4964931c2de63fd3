/*
 * Blocking buffer queue that can be turned on and off and also accepts whole messages, sent as
 * built or flagged as notifications first.
 */
package net.quaritor.messaging.queue;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;

import net.quaritor.comm.BaseMsg;
import net.quaritor.crypto.BinaryBuffer;

public interface ControllableMessageQueue extends BlockingQueue<BinaryBuffer> {
    void enable();

    boolean send(BaseMsg paramBaseMsg) throws IOException;

    boolean sendBuffer(BinaryBuffer paramBinaryBuffer) throws IOException;

    void disable();

    void sendPrepared(BaseMsg paramBaseMsg) throws IOException;
}

/*
 * Sender thread for one connected session. It repeatedly takes the next payload from the owner's
 * outgoing queue and writes it to the owner's framed channel, stopping on interrupt or on the
 * first write error. On a write error it calls the owner's interruptExecution, which ends the
 * whole session, not just this thread.
 */
package net.quaritor.connection.state;

import java.io.IOException;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Takes messages from outgoingQueue and sends them of Socket connection.
 */
class OutgoingMessageQueueProcessor extends Thread {
    final BaseConnectedState owner;

    OutgoingMessageQueueProcessor(final BaseConnectedState owner) {
        super();

        this.owner = owner;

        setName("Outgoing");
    }

    @Override
    public void run() {
        Logger logger = this.owner.getLogger();
        logger.debug("[OutgoingMessageQueueProcessor][run] Started");

        // Thread.interrupted() also clears the flag, so an interrupt seen here simply ends the
        // loop.
        while (!interrupted()) {
            try {
                BinaryBuffer messagePayload = this.owner.outgoingQueue.take();
                this.owner.socketChannel.send(messagePayload);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, which is cleared when the blocking take throws.
                Thread.currentThread().interrupt();
                logger.error("[OutgoingMessageQueueProcessor][run] Interrupted", e);
                break;
            } catch (IOException e) {
                logger.error("[OutgoingMessageQueueProcessor][run] Socket write failed, disconnecting", e);
                this.owner.interruptExecution();
                break;
            }
        }
        logger.debug("[OutgoingMessageQueueProcessor][run] Terminated");
    }
}

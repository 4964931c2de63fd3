/*
 * Marker interface for blocking binary buffer queues; it adds no methods.
 */
package net.quaritor.messaging.queue;

import java.util.concurrent.BlockingQueue;

import net.quaritor.crypto.BinaryBuffer;

public interface MessageQueue extends BlockingQueue<BinaryBuffer> {
}

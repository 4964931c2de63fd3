/*
 * Singleton no-capacity hand-off queue: each put blocks until the incoming processor takes the
 * buffer.
 */
package net.quaritor.messaging.queue;

import com.google.inject.Singleton;

import java.util.concurrent.SynchronousQueue;

import net.quaritor.crypto.BinaryBuffer;

@Singleton
public class SynchronousMessageQueue extends SynchronousQueue<BinaryBuffer> implements MessageQueue {

}

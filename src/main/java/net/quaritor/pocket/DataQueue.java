/*
 * Blocking FIFO of PocketCommMsg between producers and consumers. It synchronizes on the list
 * itself, so wait and notifyAll use the same monitor that guards the contents.
 */
package net.quaritor.pocket;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Preconditions2;

/**
 * Simple wrapper for {@code List}.
 */

public class DataQueue {

	private final List<PocketCommMsg> queue = Collections.synchronizedList(new ArrayList<PocketCommMsg>());
	private final Logger logger;

	@Inject
	public DataQueue(final Logger logger) {
		Preconditions2.checkNotNull(logger, "logger parameter can't be null.");
		this.logger = logger;
	}

	public void clear() {
		synchronized (queue) {
			queue.clear();
			// Waking waiters after the clear lets a blocked dequeue return null instead of staying
			// blocked.
			queue.notifyAll();
		}
	}

	public void enqueue(final PocketCommMsg msg) {
		queue.add(msg);
		synchronized (queue) {
			queue.notifyAll();
		}
	}

	public PocketCommMsg dequeue() {
		synchronized (queue) {
			// Waits only once: if the thread wakes while the queue is still empty, because of
			// clear, an interrupt or a spurious wakeup, dequeue returns null rather than waiting
			// again.
			if (queue.isEmpty()) {
				try {
					queue.wait();
				} catch (InterruptedException e) {
					logger.error("DataQueue.waitForMessage", e);
				}
			}
			return !queue.isEmpty() ? queue.remove(0) : null;
		}
	}

}

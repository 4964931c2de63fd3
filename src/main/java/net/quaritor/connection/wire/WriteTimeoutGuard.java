/*
 * Guard loop run on its own thread by GuardedSocket: it waits at the start barrier for a write to
 * begin, then at the finish barrier for at most the timeout, and on overrun interrupts the writing
 * thread and ends for good.
 */
package net.quaritor.connection.wire;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.quaritor.mobicontrol.logging.Logger;

final class WriteTimeoutGuard implements Runnable {
  /**
   * Volatile because the writing thread sets it and the guard thread reads it.
   */
  private volatile Thread thread;
  private final CyclicBarrier startBarrier;
  private final CyclicBarrier finishBarrier;
  private final int timeout;
  private final Logger logger;

  WriteTimeoutGuard(CyclicBarrier startBarrier, CyclicBarrier finishBarrier, int timeout, Logger logger) {
    this.startBarrier = startBarrier;
    this.finishBarrier = finishBarrier;
    this.timeout = timeout;
    this.logger = logger;
  }

  @Override
  public void run() {
    // An interrupt, either as a flag or while blocked at a barrier, is how close stops this loop.
    while (!Thread.currentThread().isInterrupted()) {
      try {
        // block until write is called on the socket
        this.startBarrier.await();
      } catch (InterruptedException e) {
        break;
      } catch (BrokenBarrierException e) {
        break;
      }

      try {
        if (hasTimeoutPassed()) {
          this.thread.interrupt();
          break;
        }
      } catch (InterruptedException e) {
        break;
      }
    }

  }

  private boolean hasTimeoutPassed() throws InterruptedException {
    try {
      // Waits up to timeout milliseconds; a broken barrier counts as no timeout, so the loop goes
      // back to waiting for the next write.
      this.finishBarrier.await(this.timeout, TimeUnit.MILLISECONDS);
    } catch (BrokenBarrierException ignored) {
      logger.debug("[MCGuardedSocket$BlockGuard][hasTimeoutPassed] Barrier broken.");
    } catch (TimeoutException e) {
      logger.debug("[MCGuardedSocket$BlockGuard][hasTimeoutPassed] Write timed out");
      return true;
    }
    return false;
  }

  public void setThread(Thread thread) {
    this.thread = thread;
  }
}

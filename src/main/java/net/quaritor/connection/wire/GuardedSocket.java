/*
 * Wraps a connected socket so reads time out through its own SO timeout while writes are timed by
 * a separate guard thread. Each write registers itself with the guard, meets it at the start
 * barrier, writes and flushes, then meets it at the finish barrier; if the guard waits longer than
 * the SO timeout it interrupts the writer and stops, after which writes fail at once.
 */
package net.quaritor.connection.wire;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Preconditions2;

public final class GuardedSocket implements SocketStream {

  private final Socket socket;
  private final InputStream input;
  private final OutputStream output;
  private final Logger logger;
  private final CyclicBarrier startBarrier;
  private final CyclicBarrier finishBarrier;
  private final WriteTimeoutGuard guard;
  private final Thread thread;

  public static SocketStream create(Socket socket, Logger logger) throws IOException {
    Preconditions2.checkNotNull(socket, "Parameter 'socket' cannot be null");
    // The same SO timeout becomes the guard's write limit in milliseconds, so zero would leave the
    // guard no time to wait; getting the streams also needs a connected socket.
    Preconditions2.checkState(socket.getSoTimeout() != 0, "Socket should have SO timeout set");
    Preconditions2.checkState(socket.isConnected(), "Socket should be connected");

    return new GuardedSocket(socket, logger);
  }

  @Override
  public String toString() {
    return "MCGuardedSocket{"
      + "socket=" + socket
      + "hash=" + socket.hashCode()
      + '}';
  }

  private GuardedSocket(Socket socket, Logger logger) throws IOException {
    this.socket = socket;
    this.input = socket.getInputStream();
    this.output = socket.getOutputStream();
    this.logger = logger;

    // barrier used to block the guard thread until a write occurs
    this.startBarrier = new CyclicBarrier(2);

    // barrier used to determine if a write occurred within the appropriate timeout
    this.finishBarrier = new CyclicBarrier(2);

    this.guard = new WriteTimeoutGuard(startBarrier, finishBarrier, socket.getSoTimeout(), logger);
    // One guard thread per socket, started here and running until a timed-out write or close.
    this.thread = new Thread(guard);

    // Starts the guard thread.
    this.thread.start();
  }

  @Override
  public int read(byte[] bytes, int offset, int length) throws IOException {
    // reads rely on the socket's SO timeout, no guard is used
    return this.input.read(bytes, offset, length);
  }

  @Override
  public void write(byte[] bytes, int offset, int length) throws IOException {

    // The guard exits after a timed-out write or on close, so a dead guard means no write could be
    // timed.
    if (!this.thread.isAlive() || this.thread.isInterrupted()) {
      logger.errorFormat("[MCGuardedSocket][write]This is a concurency problem that should be investigated.\nOne legal case is Interruptexception");
      throw new IOException("Write guard thread is not running");
    }
    try {
      // Set before the barrier so the guard knows which thread to interrupt if this write
      // overruns.
      this.guard.setThread(Thread.currentThread());

      // release the guard so it starts timing the write
      this.startBarrier.await();
    } catch (InterruptedException e) {
      logger.error("[MCGuardedSocket][write] Interrupted, while waiting on barrier", e);
      throw new IOException("Write thread interrupted " + e.getMessage(), e);
    } catch (BrokenBarrierException e) {
      logger.error("[MCGuardedSocket][write] Barrier broken", e);
      throw new IOException("Write thread barrier broken " + e.getMessage(), e);
    }

    this.output.write(bytes, offset, length);
    this.output.flush();

    try {
      // signal the guard that the write has finished
      this.finishBarrier.await();
    } catch (InterruptedException e) {
      // Restores the interrupt flag; the bytes are already written, so the write is not failed.
      Thread.currentThread().interrupt();
    } catch (Exception e) {
      logger.warning("[MCGuardedSocket][write] Interrupted, while waiting on barrier", e);
    }
  }


  @Override
  public void close() throws IOException {
    if (this.thread.isAlive()) {
      this.thread.interrupt();
      try {
        // Joining from the guard thread itself would wait forever, so that case only interrupts.
        if (this.thread != Thread.currentThread()) {
          this.thread.join();
        }
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    if (!this.socket.isClosed()) {
      this.socket.close();
    }
  }
}

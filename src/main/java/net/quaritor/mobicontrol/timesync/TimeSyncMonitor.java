/*
 * Runs periodic SNTP checks on its own thread while its schedule is active. Each scheduling event
 * replaces any running thread with a new one. The new thread's loop queries the primary server,
 * falls back to the secondary on failure, and sleeps successDelay or failureDelay depending on
 * whether either server answered. When a valid answer shows the clock off by a second or more, the
 * corrected time goes to TimeSyncProcessor; removal or an interrupt ends the loop.
 */
package net.quaritor.mobicontrol.timesync;

import android.text.TextUtils;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.ScheduleListener;

import org.apache.commons.net.ntp.NtpMessage;

class TimeSyncMonitor implements Runnable, ScheduleListener {

  private final long successDelay;
  private final long failureDelay;
  private final String primaryServer;
  private final String fallbackServer;

  private final Logger logger;
  private final TimeSyncProcessor processor;
  private final SntpClient sntpClient;

  /**
   * Holds the current worker, or null when none is running.
   */
  private Thread thread;

  TimeSyncMonitor(final long successDelay,
                  long failureDelay,
                  String primaryServer,
                  String fallbackServer,
                  Logger logger,
                  TimeSyncProcessor processor,
                  SntpClient sntpClient) {
    this.successDelay = successDelay;
    this.failureDelay = failureDelay;
    this.primaryServer = primaryServer;
    this.fallbackServer = fallbackServer;
    this.logger = logger;
    this.processor = processor;
    this.sntpClient = sntpClient;
  }

  @Override
  public void onSchedule() {
    // The old loop is interrupted first, so it exits at its next sleep or check instead of running
    // alongside the new one.
    stopThread();

    thread = new Thread(this);
    thread.setName("timesync" + thread.toString());
    thread.start();
  }

  public void stopThread() {
    if (thread != null) {
      thread.interrupt();
      thread = null;
    }
  }

  @Override
  public void onRemove() {
    stopThread();
  }

  @Override
  public void run() {
    // stopThread's interrupt ends the loop either here or by making sleep throw
    // InterruptedException.
    while (!Thread.currentThread().isInterrupted()) {
      try {
        logger.debug("[TimeSyncMonitor] started");

        boolean ok = syncWithServers();
        if (ok) {
          Thread.sleep(successDelay);
        } else {
          Thread.sleep(failureDelay);
        }
      } catch (InterruptedException e) {
        logger.debug("[TimeSyncMonitor] stopped");
        break;
      }
    }
  }

  private boolean syncWithServer(String server) {
    boolean result = false;

    // TextUtils.isEmpty covers both null and empty, so an unset fallback server just counts as a
    // failure.
    if (TextUtils.isEmpty(server)) {
      logger.warning("[timesync][TimeSyncProcessor][syncOnce] error. Sntp server should not be null");
    } else {
      NtpMessage ntpMessage = sntpClient.requestTime(server);
      if (ntpMessage != null && ntpMessage.isValid()) {
        result = true;
      }

      // A valid reply is enough for success, but the clock changes only when the shift is at least
      // one second either way. For example, a shift of -0.4 s leaves the clock alone yet still
      // selects successDelay.
      if (result && (Math.abs(ntpMessage.getLocalTimeShift()) >= 1)) {
        final long newTimeMillis = sntpClient.correctedTimeMillis(ntpMessage);
        processor.setSyncTimer(newTimeMillis);
      }
    }
    return result;
  }

  private boolean syncWithServers() {
    // The fallback is tried only when the primary fails, so each round makes one or two requests,
    // each waiting up to the client's receive timeout.
    boolean ok = syncWithServer(primaryServer);

    if (!ok) {
      ok = syncWithServer(fallbackServer);
    }
    return ok;
  }
}

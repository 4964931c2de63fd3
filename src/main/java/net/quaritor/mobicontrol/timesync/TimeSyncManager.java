package net.quaritor.mobicontrol.timesync;

/**
 * Base interface for handling operations with system time
 */
public interface TimeSyncManager {

  /**
   * Time is epoch milliseconds.
   */
  void setTime(long timeInMillis);

  void setTimeZone(String timeZoneId);

  void setAutoSync(boolean enabled);
}

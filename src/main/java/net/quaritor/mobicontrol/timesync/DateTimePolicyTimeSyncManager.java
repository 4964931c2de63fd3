/*
 * Applies time changes through the enterprise DateTimePolicy rather than AlarmManager. setTime
 * breaks epoch milliseconds into calendar fields in the policy's own time zone, because the policy
 * takes date and time fields rather than an instant. Every call logs the boolean result that the
 * policy returns.
 */
package net.quaritor.mobicontrol.timesync;

import android.app.enterprise.DateTimePolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DateTimePolicyTimeSyncManager implements TimeSyncManager {

  private final DateTimePolicy dateTimePolicy;
  private final Logger logger;

  @Inject
  public DateTimePolicyTimeSyncManager(DateTimePolicy dateTimePolicy, Logger logger) {
    this.dateTimePolicy = dateTimePolicy;
    this.logger = logger;
  }

  @Override
  public void setTime(long timeInMillis) {
    // With the policy's zone, the fields are the wall-clock time the device will show. Joda's
    // forID throws on an unrecognized id and uses the default zone for null.
    DateTime dateTime = new DateTime(timeInMillis,
            DateTimeZone.forID(dateTimePolicy.getTimeZone()));

    // Only whole seconds are passed, so the sub-second part of the instant is dropped.
    boolean result = dateTimePolicy.setDateTime(
            dateTime.getDayOfMonth(),
            dateTime.getMonthOfYear() - 1,
            dateTime.getYear(),
            dateTime.getHourOfDay(),
            dateTime.getMinuteOfHour(),
            dateTime.getSecondOfMinute());
    logger.debugFormat("[SamsungMdmV2TimeSyncManager][updateTime] Updated time to %s , result=%s", dateTime.toString(), result);
  }

  @Override
  public void setTimeZone(String timeZoneId) {
    boolean result = dateTimePolicy.setTimeZone(timeZoneId);
    logger.debugFormat("[SamsungMdmV2TimeSyncManager][updateTimeZone] Updated timezone to %s, result=%s", timeZoneId, result);
  }

  @Override
  public void setAutoSync(boolean enabled) {
    boolean result = dateTimePolicy.setAutomaticTime(!enabled);
    logger.debugFormat("[SamsungMdmV2TimeSyncManager][setTimeSyncState] Updated time sync. New state=%s, result=%s", enabled, result);
  }

}

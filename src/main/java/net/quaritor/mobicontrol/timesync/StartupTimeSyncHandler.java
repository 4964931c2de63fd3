/*
 * Listens for the post-startup lifecycle message and, if the device clock reads earlier than a
 * fixed cutoff, sets the time to that cutoff through the injected TimeSyncManager. It only ever
 * moves the clock forward; a clock at or past the cutoff is left alone.
 */
package net.quaritor.mobicontrol.timesync;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.schedule.Clock;
import net.quaritor.mobicontrol.util.TimeUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Corrects time after mobicontrol agent startup, if time is smaller than specified threshold.
 */
@SubscriberMarker
public class StartupTimeSyncHandler {
  private static final long CUTOFF_MILLIS;
  private final TimeSyncManager timeSyncManager;

  private final Clock clock;

  static {
    final Calendar calendar = Calendar.getInstance();
    calendar.set(2013, 0, 1);
    // Computed once when the class loads, with the default time zone and calendar in effect at
    // that moment.
    CUTOFF_MILLIS = calendar.getTimeInMillis();
  }

  @Inject
  StartupTimeSyncHandler(TimeSyncManager timeSyncManager,
                         Clock clock) {
    this.timeSyncManager = timeSyncManager;
    this.clock = clock;
  }


  @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.lifecycle.post_startup"))
  public void onStartup(Message2 message2) throws MessageDeliveryException {
    // The clock value goes through TimeUtils.startOfDay before it is compared with the cutoff.
    Date currentTime = TimeUtils.startOfDay(new java.util.Date(clock.now()));
    if (currentTime.getTime() < CUTOFF_MILLIS) {
      // The time set is exactly CUTOFF_MILLIS, not the current time plus any offset.
      timeSyncManager.setTime(CUTOFF_MILLIS);
    }
  }
}

package net.quaritor.mobicontrol.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import java.util.concurrent.atomic.AtomicInteger;
import net.quaritor.mobicontrol.AgentHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The application's scheduler: a schedule's alarm fires its listener, and the next run is set. */
@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /**
     * Matches a schedule's alarm by its intent action, Scheduler.ACTION followed by the id.
     * Returns null when no alarm is set.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(String id) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if ((Scheduler.ACTION + id).equals(intent.getAction())) {
                return alarm;
            }
        }
        return null;
    }

    private static final class Counting implements ScheduleListener {
        final AtomicInteger runs = new AtomicInteger();
        final AtomicInteger removed = new AtomicInteger();

        @Override
        public void onSchedule() {
            runs.incrementAndGet();
        }

        @Override
        public void onRemove() {
            removed.incrementAndGet();
        }
    }

    @Test
    public void theAlarmFiresTheListenerAndTheNextRunIsSet() {
        Scheduler scheduler = AgentHost.injector().getInstance(Scheduler.class);
        long now = System.currentTimeMillis();
        Counting listener = new Counting();
        // The start was 90 s ago and the period is 60 s. Boundaries fall at start + 60 s and start
        // + 120 s, so the next one is now + 30 s.
        scheduler.schedule(new ScheduleFactory("test-every-minute", now - 90_000, now + 3_600_000, 60_000, true), listener);

        ShadowAlarmManager.ScheduledAlarm first = alarmFor("test-every-minute");
        assertNotNull("an alarm is set for the schedule", first);
        assertEquals(AlarmManager.RTC_WAKEUP, first.getType());
        assertEquals("the next period boundary", now - 90_000 + 120_000, first.getTriggerAtMs());

        alarms.fireAlarm(first);
        // The alarm's broadcast is handled on the main looper, so the looper must idle before the
        // listener runs.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, listener.runs.get());
        ShadowAlarmManager.ScheduledAlarm next = alarmFor("test-every-minute");
        assertNotNull("the next run is set", next);
        assertTrue(scheduler.isScheduled("test-every-minute"));
    }

    @Test
    public void aCancelledScheduleRemovesItsAlarmAndTellsTheListener() {
        Scheduler scheduler = AgentHost.injector().getInstance(Scheduler.class);
        long now = System.currentTimeMillis();
        Counting listener = new Counting();
        scheduler.schedule(new ScheduleFactory("test-cancelled", now, now + 3_600_000, 60_000, false), listener);
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor("test-cancelled");

        scheduler.cancel("test-cancelled");
        assertNull(alarmFor("test-cancelled"));
        // Cancelling calls onRemove exactly once.
        assertEquals(1, listener.removed.get());

        // The saved intent is replayed after cancel; the cancelled schedule must not run its
        // listener.
        app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a late alarm reaches nobody", 0, listener.runs.get());
    }
}

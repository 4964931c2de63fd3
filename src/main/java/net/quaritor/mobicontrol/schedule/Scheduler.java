/*
 * Turns Schedule objects into repeating alarms. Each schedule id gets a dynamically registered
 * ScheduleReceiver and one pending one-shot alarm, and after every delivery the receiver calls
 * back into scheduleNext to arm the following run. Two maps keyed by schedule id hold the
 * registered receivers and the current PendingIntents. An id counts as scheduled exactly while it
 * has a receiver, even after its last run has passed. Listeners are wrapped in
 * SafeScheduleListener, and for scheduleAsync also in ExecutorScheduleListener, before
 * registration. cancel undoes both the alarm and the receiver, then calls onRemove.
 */
package net.quaritor.mobicontrol.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.PatternMatcher;

import com.google.inject.Inject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Preconditions2;
import net.quaritor.mobicontrol.util.TimeUtils;

import org.jetbrains.annotations.NotNull;

public class Scheduler {

    public static final String ACTION = "net.quaritor.mobicontrol.schedule.ACTION";
    public static final String RECEIVE_ALARMS_PERMISSION = "net.quaritor.mobicontrol.permission.RECEIVE_ALARMS";
    /**
     * Holds the receiver for each schedule id; presence here is what isScheduled reports.
     */
    private final Map<String, ScheduleReceiver> receivers = new HashMap<>();
    /**
     * Holds the latest alarm PendingIntent for each id, kept so cancel can hand the same intent to
     * AlarmManager.cancel.
     */
    private final Map<String, PendingIntent> pendingIntents = new HashMap<>();
    private final Logger logger;
    private final Context context;
    private final AlarmManager alarmManager;
    private final Clock clock;
    private final Executor executor;

    @Inject
    public Scheduler(@NotNull Context context, @NotNull AlarmManager alarmManager, @NotNull Clock clock,
                     @NotNull Executor executor, @NotNull Logger logger) {
        this.logger = logger;
        this.context = context;
        this.alarmManager = alarmManager;
        this.clock = clock;
        this.executor = executor;
    }

    /**
     * Schedule a new task. Receiver will run on an separated thread and not in the main thread.
     */
    public synchronized void scheduleAsync(@NotNull Schedule schedule, @NotNull ScheduleListener listener) {
        // SafeScheduleListener sits inside the executor wrapper, so exceptions are caught and
        // logged on the executor thread.
        addSchedule(schedule, new ExecutorScheduleListener(executor, new SafeScheduleListener(listener, logger)));
    }

    /**
     * Schedule a new task. Receiver will run on the main thread.
     */
    public synchronized void schedule(@NotNull Schedule schedule, @NotNull ScheduleListener listener) {
        // Receivers registered with a null handler get onReceive on the main thread, so the
        // listener runs there too.
        addSchedule(schedule, new SafeScheduleListener(listener, logger));
    }

    /**
     * Same as {@link #schedule}: the listener runs on the main thread.
     */
    public void add(@NotNull Schedule schedule, @NotNull ScheduleListener listener) {
        schedule(schedule, listener);
    }

    /**
     * Same as {@link #cancel}.
     */
    public void remove(@NotNull String scheduleId) {
        cancel(scheduleId);
    }

    /**
     * Same as {@link #cancel}.
     */
    public void removeSchedule(@NotNull String scheduleId) {
        cancel(scheduleId);
    }

    /**
     * Same as {@link #isScheduled}.
     */
    public boolean contains(String scheduleId) {
        return isScheduled(scheduleId);
    }

    /**
     * Remove a previously scheduled listener
     */
    public synchronized void cancel(@NotNull String scheduleId) {
        logger.debugFormat("[Schedule][remove] - remove schedule for [%s]", scheduleId);
        // Either map may lack the id, and each half of the teardown is skipped on its own, so
        // cancelling an unknown id does nothing beyond logging.
        PendingIntent pendingIntent = pendingIntents.remove(scheduleId);

        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
        }

        ScheduleReceiver receiver = receivers.remove(scheduleId);

        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // onRemove is reached only if a receiver was registered for this id.
            receiver.onRemove();
        }
    }

    /**
     * Check if schedule is still registered and periodically active
     */
    public synchronized boolean isScheduled(String scheduleId) {
        return receivers.get(scheduleId) != null;
    }

    @Legacy
    ScheduleReceiver createReceiver(Schedule schedule, ScheduleListener listener) {
        return new ScheduleReceiver(schedule, listener, this, logger);
    }

    void scheduleNext(Schedule schedule) {
        // Runs only while a receiver is registered for the id; addSchedule puts the receiver
        // before calling here.
        Preconditions2.checkNotNull(receivers.get(schedule.getId()), String.format("[%s]receiver should be active", schedule.getId()));

        long time = clock.now();

        // When the schedule has no run left, no alarm is set, but the receiver stays registered
        // until cancel.
        if (schedule.hasNextRun(time)) {
            long scheduleTime = schedule.nextRunAfter(time);
            // The schedule's wakeup flag picks RTC_WAKEUP, which wakes the device, or RTC, which
            // waits until the device is awake.
            int timeInterval = schedule.shouldWakeup() ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC;
            PendingIntent pendingIntent = createPendingIntent(schedule.getId());
            // Replaces any earlier PendingIntent stored for this id.
            pendingIntents.put(schedule.getId(), pendingIntent);

            logger.debugFormat("[dc][Schedule][scheduleNext] Next time:%s,id:%s", TimeUtils.formatDate(new Date(scheduleTime)), schedule.getId());
            logger.debugFormat("[Schedule][scheduleNext] - current time [%s][%s]", time, new Date(time));
            logger.debugFormat("[Schedule][scheduleNext] - add next schedule for [%s] scheduled to [%s][%s]", schedule.getId(), scheduleTime, new Date(scheduleTime));

            alarmManager.set(timeInterval, scheduleTime, pendingIntent);
        }
    }

    @Legacy
    PendingIntent createPendingIntent(String scheduleId) {
        // The action and data URI both include the id, so intents for different ids are not equal
        // under Intent.filterEquals. They therefore get separate PendingIntents despite the shared
        // request code 0, while for the same id FLAG_UPDATE_CURRENT reuses the existing one.
        Intent receivedIntent = new Intent(ACTION + scheduleId);
        receivedIntent.setData(Uri.parse("schedule://" + scheduleId));
        receivedIntent.addCategory("net.quaritor.mobicontrol");
        return PendingIntent.getBroadcast(context, 0, receivedIntent, PendingIntent.FLAG_ONE_SHOT
                | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void addSchedule(@NotNull Schedule schedule, @NotNull ScheduleListener listener) {
        // Rescheduling an existing id first cancels it, which calls the old listener's onRemove.
        // This also keeps the check below from failing.
        if (isScheduled(schedule.getId())) {
            cancel(schedule.getId());
        }

        ScheduleReceiver receiver = createReceiver(schedule, listener);
        IntentFilter intentFilter = createIntentFilter(schedule.getId());
        // With this permission argument, only senders holding RECEIVE_ALARMS_PERMISSION are
        // delivered to this receiver.
        context.registerReceiver(receiver, intentFilter, Scheduler.RECEIVE_ALARMS_PERMISSION, null);
        Preconditions2.checkArgument(receivers.get(schedule.getId()) == null, String.format("Schedule already added [%s]", schedule.getId()));
        receivers.put(schedule.getId(), receiver);
        scheduleNext(schedule);
    }

    private static IntentFilter createIntentFilter(String scheduleId) {
        // Matches the action, scheme and category that createPendingIntent sets for the same id.
        IntentFilter receiverFilter = new IntentFilter(ACTION + scheduleId);
        receiverFilter.addDataScheme("schedule");
        receiverFilter.addDataPath(scheduleId, PatternMatcher.PATTERN_LITERAL);
        receiverFilter.addCategory("net.quaritor.mobicontrol");
        return receiverFilter;
    }

}

package net.quaritor.mobicontrol.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Per-schedule broadcast receiver registered by Scheduler. Each alarm delivery runs the listener
 * once and then arms the next alarm, because every alarm is one-shot.
 */
class ScheduleReceiver extends BroadcastReceiver {

    private final Scheduler scheduler;
    private final Schedule schedule;
    private final ScheduleListener listener;
    private final Logger logger;

    ScheduleReceiver(@NotNull Schedule schedule, @NotNull ScheduleListener listener, @NotNull Scheduler scheduler, @NotNull Logger logger) {
        this.scheduler = scheduler;
        this.schedule = schedule;
        this.listener = listener;
        this.logger = logger;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.debugFormat("[Schedule][onReceive] - begin - scheduleId: '%s'", schedule.getId());

        // The listener runs before the next alarm is armed. With Scheduler.schedule() it runs
        // inline, so slow work delays re-arming.
        listener.onSchedule();

        // The listener or another caller may have cancelled this id during onSchedule. In that case
        // nothing is re-armed, and scheduleNext's receiver check is not hit.
        if (scheduler.isScheduled(schedule.getId())) {
            scheduler.scheduleNext(schedule);
        }

        logger.debugFormat("[Schedule][onReceive] - end begin - scheduleId: '%s'", schedule.getId());
    }

    /**
     * Called by Scheduler.cancel after the receiver is unregistered. No further onSchedule follows.
     */
    public void onRemove() {
        listener.onRemove();
    }
}

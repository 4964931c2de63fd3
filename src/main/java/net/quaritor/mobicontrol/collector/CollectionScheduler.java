/*
 * A synchronized wrapper over the shared Scheduler that registers collection schedules with their
 * listeners and removes them by schedule id.
 */
package net.quaritor.mobicontrol.collector;

import com.google.inject.Inject;

import java.util.Date;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.Clock;
import net.quaritor.mobicontrol.schedule.Schedule;
import net.quaritor.mobicontrol.schedule.ScheduleListener;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.util.Preconditions2;

import org.jetbrains.annotations.NotNull;

public class CollectionScheduler {

    private final Logger logger;
    private final Scheduler scheduler;
    private final Clock clock;

    @Inject
    public CollectionScheduler(final Logger logger, final Scheduler scheduler, final Clock clock) {
        Preconditions2.checkNotNull(logger, "logger parameter can't be null.");

        this.logger = logger;
        this.scheduler = scheduler;
        this.clock = clock;
    }

    public synchronized void schedule(@NotNull final Schedule schedule, @NotNull final ScheduleListener listener) {
        // The next run time is computed and logged before the check for whether a next run exists.
        logger.debugFormat("[dc][CollectionScheduler] id[%s] scheduled[%s]", schedule.getId(), new Date(schedule.nextRunAfter(clock.now())).toLocaleString());

        // A schedule with no run after the current time is never handed to the scheduler, so its
        // listener is never invoked.
        if (schedule.hasNextRun(clock.now())) {
            scheduler.add(schedule, listener);
        }
    }

    public synchronized void unschedule(final Schedule schedule) {
        // Checking first makes removing an unknown or never-added schedule a no-op.
        if (scheduler.contains(schedule.getId())) {
            scheduler.remove(schedule.getId());
        }
    }
}

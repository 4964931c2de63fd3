/*
 * Adapts a WeeklySchedule to the Scheduler's Schedule interface, reporting one boundary of each
 * interval as a run time. The given transformer picks the boundary: starts for the connection
 * schedule, ends for the disconnection one. Each query rebuilds the merged, sorted intervals
 * around the given time and returns the first boundary strictly after it.
 */
package net.quaritor.schedule.connection;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.functional.function.Transformer;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

public class DisconnectSchedule implements net.quaritor.mobicontrol.schedule.Schedule {

    private final String scheduleName;
    private final WeeklySchedule schedule;
    private final Transformer<Long, AbsoluteInterval> boundaryFunction;
    private final Logger logger;

    DisconnectSchedule(@NotNull final String name,
                       @NotNull final WeeklySchedule schedule,
                       @NotNull final Transformer<Long, AbsoluteInterval> boundaryFunction,
                       @NotNull final Logger logger) {
        this.scheduleName = name;
        this.schedule = schedule;
        this.boundaryFunction = boundaryFunction;
        this.logger = logger;
    }

    @Override
    public String getId() {
        // Returns the key ScheduleFactory assigns, which ConnectionScheduleManager passes to
        // Scheduler.remove.
        return scheduleName;
    }

    @Override
    public boolean shouldWakeup() {
        return true;
    }

    @Override
    public boolean hasNextRun(final long time) {
        try {
            for (final AbsoluteInterval interval : schedule.getIntervals(new DateTime(time))) {
                // The check is strict, so a boundary at exactly time is not a next run. The
                // ascending order from getIntervals makes the first match the earliest.
                if (time < boundaryFunction.transform(interval)) {
                    return true;
                }
            }
        } catch (ScheduleException e) {
            logger.error("[DisconnectSchedule][hasNextRun] Interval Exception %s", e);
            return false;
        } catch (Exception e) {
            logger.error("[DisconnectSchedule][hasNextRun] Exception %s", e);
            return false;
        }
        return false;
    }

    @Override
    public long nextRunAfter(final long time) {
        try {
            for (final AbsoluteInterval interval : schedule.getIntervals(new DateTime(time))) {
                if (time < boundaryFunction.transform(interval)) {
                    return boundaryFunction.transform(interval);
                }
            }
        } catch (ScheduleException e) {
            logger.error("[DisconnectSchedule][nextRunAfter] Interval Exception %s", e);
        }
        // With no later boundary, or after a ScheduleException, the given time itself is returned.
        // Other exceptions propagate here, unlike in hasNextRun.
        return time;
    }
}

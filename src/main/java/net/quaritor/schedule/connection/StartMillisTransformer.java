/*
 * Supplies an interval's start millis as the boundary for the connection schedule that
 * ScheduleFactory builds, so connects fire when intervals begin.
 */
package net.quaritor.schedule.connection;

import net.quaritor.mobicontrol.util.functional.function.Transformer;

final class StartMillisTransformer implements Transformer<Long, AbsoluteInterval> {

    @Override
    public Long transform(AbsoluteInterval interval) {
        return getStartMillis(interval);
    }

    public Long getStartMillis(AbsoluteInterval interval) {
        return interval.getStartMillis();
    }
}

/*
 * Supplies an interval's end millis as the boundary for the disconnection schedule that
 * ScheduleFactory builds, so disconnects fire when intervals end.
 */
package net.quaritor.schedule.connection;

import net.quaritor.mobicontrol.util.functional.function.Transformer;

final class EndMillisTransformer implements Transformer<Long, AbsoluteInterval> {

    @Override
    public Long transform(AbsoluteInterval interval) {
        return getEndMillis(interval);
    }

    public Long getEndMillis(AbsoluteInterval interval) {
        return interval.getEndMillis();
    }
}

/*
 * Holds one parsed schedule entry: a time range within a day, paired with the Period whose
 * weekdays it repeats on. WeeklySchedule turns each entry into one AbsoluteInterval per weekday of
 * that period, and neither field changes after construction.
 */
package net.quaritor.schedule.connection;

import org.jetbrains.annotations.NotNull;

public class ConnectionScheduleItem {
    private final TimeRange interval;
    private final Period period;

    public ConnectionScheduleItem(@NotNull final TimeRange interval,
                                  @NotNull final Period period) {
        this.interval = interval;
        this.period = period;
    }

    @NotNull
    public TimeRange getInterval() {
        return interval;
    }

    @NotNull
    public Period getPeriod() {
        return period;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ConnectionScheduleItem");
        sb.append("{interval=").append(interval);
        sb.append(", period=").append(period);
        sb.append('}');
        return sb.toString();
    }

}

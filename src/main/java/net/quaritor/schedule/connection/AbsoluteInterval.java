/*
 * Represents a span of epoch milliseconds that must end no more than one day after the local
 * midnight of its start, and lets sorted spans be folded together. The two create factories are
 * the only way to build one, and both run validate, which rejects negative times, an end before
 * the start, and an end too far past the start's midnight. WeeklySchedule sorts instances through
 * compareTo and folds neighbours with mergeWith, which joins overlapping or touching spans through
 * union. Because union goes back through create, a merge can also throw ScheduleException.
 */
package net.quaritor.schedule.connection;

import com.google.common.collect.ImmutableList;

import edu.umd.cs.findbugs.annotations.Nullable;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

public final class AbsoluteInterval implements Comparable {
    private final long startMillis;
    private final long endMillis;

    @Override
    public int compareTo(final Object o) {
        // The raw Comparable means that passing anything other than an AbsoluteInterval fails with
        // ClassCastException.
        return compareIntervals((AbsoluteInterval) o);
    }

    private AbsoluteInterval(final long startMillis, final long endMillis) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    @NotNull
    public static AbsoluteInterval create(@NotNull final TimeRange interval, @NotNull final DateTime startDate)
            throws ScheduleException {
        // Adds the range's start and end offsets to the given day start. For example, offsets of
        // 28,800,000 and 63,000,000 on a local midnight give that day's 08:00 to 17:30.
        return create(startDate.getMillis() + interval.getStart(), startDate.getMillis() + interval.getEnd());
    }

    @NotNull
    public static AbsoluteInterval create(final long startTimeMilliseconds, final long endTimeMilliseconds)
            throws ScheduleException {
        validate(startTimeMilliseconds, endTimeMilliseconds);
        return new AbsoluteInterval(startTimeMilliseconds, endTimeMilliseconds);
    }

    public long getStartMillis() {
        return startMillis;
    }

    public long getEndMillis() {
        return endMillis;
    }

    public List<AbsoluteInterval> mergeWith(@Nullable final AbsoluteInterval interval) throws ScheduleException {
        if (interval == null) {
            // With no neighbour, as for the first interval of a fold, this interval passes through
            // unchanged.
            return ImmutableList.of(this);
        }

        // The neighbour comes first in the unmerged result, so when the neighbour is the earlier
        // interval the pair stays in ascending order.
        return isIntervalMergableWithNeighbour(interval)
                ? ImmutableList.of(interval.union(this))
                : ImmutableList.of(interval, this);

    }

    public int compareIntervals(final AbsoluteInterval interval) {
        final long startTime = interval.getStartMillis();
        if (equals(interval)) {
            return 0;
        }
        // Equal intervals give 0. Otherwise the result is -1 only when this interval ends strictly
        // before the other starts, so any overlapping or touching pair compares as 1.
        return this.endMillis < startTime ? -1 : 1;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final AbsoluteInterval that = (AbsoluteInterval) o;

        return startMillis == that.startMillis && endMillis == that.endMillis;
    }

    @Override
    public int hashCode() {
        // Folds each long into an int by XORing its halves, then combines the two with the factor
        // 31. It uses the same two fields as equals, so equal intervals hash alike.
        int result = (int) (startMillis ^ (startMillis >>> 32));
        result = 31 * result + (int) (endMillis ^ (endMillis >>> 32));
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AbsoluteInterval{");
        sb.append("startTimeMilliseconds=").append(startMillis);
        sb.append(", endTimeMilliseconds=").append(endMillis);
        sb.append('}');
        return sb.toString();
    }

    private AbsoluteInterval union(final AbsoluteInterval interval) throws ScheduleException {
        // Takes the earlier start and the later end; for example, 08:00-12:00 with 11:00-17:00
        // gives 08:00-17:00. The result is revalidated, so a union reaching more than a day past
        // its start's midnight throws.
        return AbsoluteInterval.create(
                interval.getStartMillis() < this.getStartMillis()
                        ? interval.getStartMillis()
                        : this.getStartMillis(),
                this.getEndMillis() < interval.getEndMillis()
                        ? interval.getEndMillis()
                        : this.getEndMillis()
        );
    }

    // Intervals can be merged when neither one ends before the other starts.
    private boolean isIntervalMergableWithNeighbour(@NotNull final AbsoluteInterval neighbourInterval) {
        return !endsBefore(this, neighbourInterval) && !endsBefore(neighbourInterval, this);
    }

    /**
     * The comparison is strict, so an interval ending at the exact millisecond another starts does
     * not end before it, and the two merge.
     */
    private static boolean endsBefore(final AbsoluteInterval interval1, final AbsoluteInterval interval2) {
        return interval1.endMillis < interval2.startMillis;
    }

    private static void validate(final long startTimeMilliseconds, final long endTimeMilliseconds)
            throws ScheduleException {
        if (startTimeMilliseconds < 0) {
            throw new ScheduleException("Start time can not be negative. Start time: " + startTimeMilliseconds);
        }
        if (endTimeMilliseconds < 0) {
            throw new ScheduleException("End time can not be negative. End time: " + endTimeMilliseconds);
        }
        if (endTimeMilliseconds < startTimeMilliseconds) {
            throw new ScheduleException(
                    "End time can not be smaller than startTimeMilliseconds time. End time: " + endTimeMilliseconds
                            + ", start time: " + startTimeMilliseconds);
        }

        // new DateTime(long) uses the default time zone, so the one-day limit is measured from the
        // start's local midnight. An end exactly MILLIS_PER_DAY after that midnight still passes.
        final DateTime startDate = new DateTime(startTimeMilliseconds);
        final long midnightWhereTheStartIs = startDate.toDateMidnight().getMillis();
        final long durationOfTheSchedule = endTimeMilliseconds - midnightWhereTheStartIs;
        if (durationOfTheSchedule > DateTimeConstants.MILLIS_PER_DAY) {
            throw new ScheduleException(
                    "End time can not be bigger then 24 hours!, " +
                            "midnight:" + midnightWhereTheStartIs + " " +
                            "end:" + endTimeMilliseconds);
        }

    }
}

/*
 * Expands schedule items into absolute intervals around a given moment and merges those that
 * overlap or touch. For each item it builds one interval per weekday of its period, in the week
 * whose Monday start Weekday.MONDAY.getDayStart returns for that moment and in the week after. It
 * then sorts all the intervals and folds neighbours together. DisconnectSchedule reads the
 * resulting ascending list to find the next start or end.
 */
package net.quaritor.schedule.connection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

public class WeeklySchedule {
    private final List<ConnectionScheduleItem> items;

    public WeeklySchedule(@NotNull final List<ConnectionScheduleItem> items) {
        this.items = items;
    }

    public List<AbsoluteInterval> getIntervals(@NotNull final DateTime dateTime) throws ScheduleException {
        final List<AbsoluteInterval> absoluteIntervals = new ArrayList<>();
        for (final ConnectionScheduleItem item : items) {
            absoluteIntervals.addAll(getIntervalsForItem(item, dateTime));
        }
        // Intervals from different items are merged as well, so overlapping entries collapse into
        // one window.
        return mergeIntervals(absoluteIntervals);
    }

    private List<AbsoluteInterval> getIntervalsForItem(@NotNull final ConnectionScheduleItem item,
                                                       @NotNull final DateTime dateTime)
            throws ScheduleException {
        final DateTime lastWeekMonday = Weekday.MONDAY.getDayStart(dateTime);
        final List<AbsoluteInterval> result = new ArrayList<>();
        final List<AbsoluteInterval> lastWeekIntervals = buildIntervals(item, lastWeekMonday);
        result.addAll(lastWeekIntervals);

        // Adding the following week lets a moment late in the week still find later runs; for
        // example, Friday evening finds next Monday's interval.
        final DateTime nextWeekdayStart = lastWeekMonday.plusWeeks(1);
        result.addAll(buildIntervals(item, nextWeekdayStart));
        return result;
    }

    private List<AbsoluteInterval> buildIntervals(final ConnectionScheduleItem item, final DateTime weekdayStart)
            throws ScheduleException {

        final TimeRange timeInterval = item.getInterval();
        final Period period = item.getPeriod();

        final List<AbsoluteInterval> result = new ArrayList<>();
        for (final Weekday day : period.getDays()) {
            // This adds one interval per weekday of the period, so an item covering every day
            // contributes seven per week.
            result.add(AbsoluteInterval.create(timeInterval, day.getDayStart(weekdayStart)));
        }
        return result;
    }

    private List<AbsoluteInterval> mergeIntervals(final List<AbsoluteInterval> intervals) throws ScheduleException {
        List<AbsoluteInterval> result = intervals;
        if (intervals.size() < 2) {
            return result;
        }
        // Sorts the caller's list in place, because the fold below needs ascending order.
        Collections.sort(result);

        final LinkedList<AbsoluteInterval> mergedIntervals = new LinkedList<>();
        for (final AbsoluteInterval interval : result) {
            AbsoluteInterval neighbour = null;
            if (!mergedIntervals.isEmpty()) {
                neighbour = mergedIntervals.removeLast();
            }
            // Each interval is folded into the last merged one. For example, Mon 08-12, Mon 11-17,
            // Tue 08-12 become Mon 08-17 after the second step; the third does not touch it and is
            // appended, giving Mon 08-17, Tue 08-12.
            final List<AbsoluteInterval> mergedPair = interval.mergeWith(neighbour);
            mergedIntervals.addAll(mergedPair);
        }
        Collections.sort(mergedIntervals);
        result = mergedIntervals;
        return result;
    }
}

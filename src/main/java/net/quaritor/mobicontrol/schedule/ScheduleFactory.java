/*
 * Defines an interval schedule where runs fall at startTime plus whole multiples of period and
 * stop once a run would reach endTime, all in epoch milliseconds. The static parse method, with
 * its aliases create and createSchedule, builds one from a comma-separated string of two FileTime
 * values and a duration in seconds, converted through TimeUtils. Scheduler calls hasNextRun and
 * then nextRunAfter with the current time to choose each alarm. Instances are immutable, and
 * equals and hashCode cover all five fields.
 */
package net.quaritor.mobicontrol.schedule;

import java.util.Date;

import net.quaritor.mobicontrol.util.Preconditions2;
import net.quaritor.mobicontrol.util.TimeUtils;

import org.jetbrains.annotations.Nullable;

public class ScheduleFactory implements Schedule {
    private static final int INDEX_ZERO = 0;
    private static final int INDEX_ONE = 1;
    private static final int INDEX_TWO = 2;
    private static final int INDEX_THREE = 3;

    private final String id;

    private final long startTime;
    private final long endTime;
    private final boolean shouldWakeupFlag;

    //period in millis.
    private final long period;

    /**
     * The checks require a positive period, which keeps the division in nextRunAfter from dividing
     * by zero, and a start before the end, so the start itself can be a run before endTime.
     */
    public ScheduleFactory(String id, long startTime, long endTime, long period, boolean shouldWakeupFlag) {

        Preconditions2.checkNotNull(id, "id parameter can't be null or empty.");

        Preconditions2.checkArgument(startTime < endTime,
                "start (" + startTime + ") date should be less than end (" + endTime + ") date.");

        Preconditions2.checkArgument(period > 0, "period should be a positive value");

        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.shouldWakeupFlag = shouldWakeupFlag;
        this.period = period;
    }

    /**
     * Parse a string to schedule
     * @param scheduleString string of the form startTime,endTime,duration. startTime and endTime are FileTimes. duration is in seconds
     * @return an IntervalSchedule if input is correct, null otherwise
     */
    @Nullable
    public static Schedule parse(String scheduleId, String scheduleString) {

        Preconditions2.checkNotNull(scheduleId, "scheduleId parameter can't be null or empty.");
        Preconditions2.checkNotNull(scheduleString, "scheduleString parameter can't be null or empty.");

        // Exactly three fields are accepted; split drops trailing empty strings, so "1,2,3," also
        // counts as three, while "1,2" returns null. A non-numeric field makes Long.valueOf throw
        // NumberFormatException rather than return null.
        String[] scheduleDetails = scheduleString.split(",");
        ScheduleFactory scheduleFactory = null;

        if (scheduleDetails.length == 3) {
            String startTime = scheduleDetails[INDEX_ZERO];
            String endTime = scheduleDetails[INDEX_ONE];
            String duration = scheduleDetails[INDEX_TWO];

            long startFileTime = Long.valueOf(startTime);
            long endFileTime = Long.valueOf(endTime);
            long startMillis = TimeUtils.fileTimeToMillis(startFileTime);
            long endMillis = TimeUtils.fileTimeToMillis(endFileTime);
            long durationMillis = TimeUtils.secondsToMillis(Long.valueOf(duration));
            // Parsed schedules always ask to wake the device.
            scheduleFactory = new ScheduleFactory(scheduleId, startMillis, endMillis, durationMillis, true);
        }
        return scheduleFactory;
    }

    /**
     * Same as {@link #parse}.
     */
    @Nullable
    public static Schedule create(String scheduleId, String scheduleString) {
        return parse(scheduleId, scheduleString);
    }

    /**
     * Same as {@link #parse}.
     */
    @Nullable
    public static Schedule createSchedule(String scheduleId, String scheduleString) {
        return parse(scheduleId, scheduleString);
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Example: with start 1000, period 500 and end 2000, afterDate 1400 gives next run 1500, so
     * true; afterDate 1500 gives 2000, which is not before the end, so false.
     */
    @Override
    public boolean hasNextRun(long afterDate) {
        // True only if the next run boundary after afterDate still falls strictly before endTime.
        return nextRunAfter(afterDate) < endTime;
    }

    @Override
    public boolean shouldWakeup() {
        return shouldWakeupFlag;
    }

    @Override
    public long nextRunAfter(long afterDate) {

        long result;
        //Don't deal with before period; force schedule into period
        long diffTime = afterDate - startTime;

        // Any afterDate before the start maps to the start itself, e.g. start 1000 and afterDate
        // 200 give 1000.
        if (diffTime < 0) {
            //Force dealing with before time period to first period
            result = startTime;
        } else {
            // Integer division counts the whole periods already elapsed, and the increment moves
            // to the next boundary, so the result is strictly after afterDate. For start 1000,
            // period 500 and afterDate 1700: 700/500 = 1, then 2, giving 2000. An afterDate of
            // exactly 1500 also gives 2000.
            long periods = diffTime / period;
            periods++;
            result = periods * period + startTime;
        }

        return result;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getPeriod() {
        return period;
    }

    @Override
    public String toString() {
        // Dates are formatted through TimeUtils, while period is printed as raw milliseconds.
        String startDate = TimeUtils.formatDate(new Date(startTime));
        String endDate = TimeUtils.formatDate(new Date(endTime));
        final StringBuilder sb = new StringBuilder();
        sb.append("IntervalSchedule");
        sb.append("{id='").append(id).append('\'');
        sb.append(", startDate=").append(startDate);
        sb.append(", endDate=").append(endDate);
        sb.append(", period=").append(period);
        sb.append(", shouldWakeupFlag=").append(shouldWakeupFlag);
        sb.append('}');
        return sb.toString();
    }

    @SuppressWarnings({"FieldCanBeLocal", "all"})
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScheduleFactory that = (ScheduleFactory) o;

        if (endTime != that.endTime) return false;
        if (period != that.period) return false;
        if (shouldWakeupFlag != that.shouldWakeupFlag) return false;
        if (startTime != that.startTime) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;

        return true;
    }

    @SuppressWarnings({"FieldCanBeLocal", "all"})
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        // Each long is folded to an int by XOR of its high and low 32 bits, covering the same
        // fields equals compares.
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + (int) (period ^ (period >>> 32));
        result = 31 * result + (shouldWakeupFlag ? 1 : 0);
        return result;
    }
}

package net.quaritor.schedule.connection;

/**
 * A time range within a day, as millisecond offsets from midnight.
 */
public class TimeRange {
    /**
     * Neither bound is checked. Start may exceed end, and values may pass 86,400,000 ms (one day).
     */
    private final long start;
    private final long end;

    public TimeRange(final long start, final long end) {
        this.start = start;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    @Override
    public String toString() {
        return "TimeRange{start=" + start + ", end=" + end + "}";
    }
}

package net.quaritor.mobicontrol.stats;

/**
 * One usage figure: how many times a page or feature was used and for how long.
 */
public final class StatsValue {
    private final long count;
    private final long time;

    public StatsValue(final long count, final long time) {
        this.count = count;
        this.time = time;
    }

    public long count() {
        return count;
    }

    public long time() {
        return time;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StatsValue)) {
            return false;
        }
        final StatsValue other = (StatsValue) o;
        // Equal only when both count and time match.
        return count == other.count && time == other.time;
    }

    @Override
    public int hashCode() {
        // Long arithmetic cut to int, so different values can collide. For example, count 2 and
        // time 5 give 67.
        return (int) (31 * count + time);
    }

    @Override
    public String toString() {
        return "StatsValue{count=" + count + ", time=" + time + '}';
    }
}

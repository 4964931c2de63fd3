/*
 * Shared stats constants: an entry limit, the zero StatsValue returned for missing entries, and
 * section tags.
 */
package net.quaritor.mobicontrol.stats;

public final class StatsConstants {

    public static final int MAX_ENTRIES = 100;

    public static final StatsValue EMPTY = new StatsValue(0, 0);

    /**
     * All three tags hold the same string.
     */
    public static final String TAG_SNAPSHOT = StatsCollector.class.getSimpleName();
    public static final String TAG_STATS = StatsCollector.class.getSimpleName();
    public static final String TAG_CACHE = StatsCollector.class.getSimpleName();

    private StatsConstants() {
    }
}

package net.quaritor.mobicontrol.stats;

/**
 * Live usage figures per page or feature id, and over all ids.
 */
public interface StatsSource {
    /**
     * Per-id figures; the totals cover all ids.
     */
    long countFor(int pageOrFeatureId);

    long timeFor(int pageOrFeatureId);

    long totalCount();

    long totalTime();
}

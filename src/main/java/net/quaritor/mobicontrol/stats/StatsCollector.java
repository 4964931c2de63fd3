package net.quaritor.mobicontrol.stats;

/**
 * Names the settings section of the usage statistics (see StatsConstants).
 */
public final class StatsCollector {
    /**
     * Not instantiable and holds no members; only the name is used.
     */
    private StatsCollector() {
    }
}

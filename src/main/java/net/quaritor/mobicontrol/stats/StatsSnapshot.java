/*
 * Base for stats snapshots: a hash map from id to StatsValue that subclasses read and modify
 * through getEntries. getEntry returns the shared zero value for absent ids, and each subclass
 * defines total().
 */
package net.quaritor.mobicontrol.stats;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class StatsSnapshot {

    private final Map<Integer, StatsValue> entries;

    protected StatsSnapshot(int capacity) {
        this.entries = new HashMap<>(capacity);
    }

    @NotNull
    protected StatsValue getEntry(int pageOrFeatureId) {
        final StatsValue statsValue = entries.get(pageOrFeatureId);
        return statsValue == null ? StatsConstants.EMPTY : statsValue;
    }

    @NotNull
    protected Map<Integer, StatsValue> getEntries() {
        return entries;
    }

    @NotNull
    public abstract StatsValue total();
}

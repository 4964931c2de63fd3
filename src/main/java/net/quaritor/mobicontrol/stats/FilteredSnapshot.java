/*
 * Snapshot built once from a StatsSource. It copies the count and time for each requested id plus
 * the source's overall totals, and it reports those totals, or zero if they are absent, as its
 * total.
 */
package net.quaritor.mobicontrol.stats;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class FilteredSnapshot extends StatsSnapshot {
    public FilteredSnapshot(final Set<Integer> filter, final StatsSource statsSource) {
        super(filter.size());

        final Map<Integer, StatsValue> entries = getEntries();
        for (int pageId : filter) {
            entries.put(pageId, new StatsValue(statsSource.countFor(pageId), statsSource.timeFor(pageId)));
        }
        // key 0 holds the overall totals
        entries.put(0, new StatsValue(statsSource.totalCount(), statsSource.totalTime()));
    }

    @Override
    @NotNull
    public StatsValue total() {
        final StatsValue statsValue = getEntries().get(0);
        return statsValue == null ? StatsConstants.EMPTY : statsValue;
    }
}

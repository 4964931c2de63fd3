/*
 * Snapshot whose entries can be replaced with put or removed with clear, and whose total is summed
 * from the stored entries.
 */
package net.quaritor.mobicontrol.stats;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

class MutableSnapshot extends StatsSnapshot {
    public MutableSnapshot(final int capacity) {
        super(capacity);
    }

    @Override
    @NotNull
    public StatsValue total() {
        // With entries 0:(10,500), 3:(2,40) and 7:(5,60), the result is (7,100), because key 0 is
        // left out.
        long total = 0, totalTime = 0;
        for (Map.Entry<Integer, StatsValue> entry : getEntries().entrySet()) {
            // key 0 holds the overall totals and is not summed
            if (entry.getKey() != 0) {
                final StatsValue statsValue = entry.getValue();
                total += statsValue.count();
                totalTime += statsValue.time();
            }
        }

        return new StatsValue(total, totalTime);
    }

    /**
     * Replaces any existing entry for the key.
     */
    public void put(int key, long count, long time) {
        getEntries().put(key, new StatsValue(count, time));
    }

    public void clear() {
        getEntries().clear();
    }
}

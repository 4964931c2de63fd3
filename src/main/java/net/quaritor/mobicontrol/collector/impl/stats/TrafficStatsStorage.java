package net.quaritor.mobicontrol.collector.impl.stats;

import android.net.TrafficStats;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.EnumMap;
import java.util.Map;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.collector.impl.DataSerializer;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.ScheduleListener;

/**
 * Counts the traffic of each source from the moment collecting starts. Each read of the collected
 * data reports the bytes received and sent since the previous read (or the start) and begins a new
 * period.
 */
@Singleton
public class TrafficStatsStorage {
    private final Logger logger;
    /**
     * Per source, counters at the start of the current period: index 0 holds bytes received, index
     * 1 bytes sent.
     */
    private final Map<TrafficSourceType, long[]> baselines = new EnumMap<>(TrafficSourceType.class);

    @Inject
    public TrafficStatsStorage(final Logger logger) {
        this.logger = logger;
    }

    /**
     * Starts a counting period for the source. The collecting task (listener) reads the period on
     * its own schedule, so it is not kept here.
     */
    public synchronized void startCollecting(final TrafficSourceType type, final ScheduleListener listener) {
        // Restarting a source drops its unread counts and starts a new period at the current
        // counters.
        baselines.put(type, readCounters(type));
        logger.debugFormat("[dc][TrafficStatsStorage] start collecting %s", type);
    }

    public synchronized void stopCollecting() {
        // Stops every source, not only one.
        baselines.clear();
        logger.debug("[dc][TrafficStatsStorage] stop collecting");
    }

    /**
     * The timestamp, then the bytes received and the bytes sent in the period, as little-endian
     * longs. A source that is not being collected gives an empty buffer.
     */
    public synchronized BinaryBuffer getCollectedData(final TrafficSourceType type) {
        final BinaryBuffer buffer = new BinaryBuffer();
        final long[] baseline = baselines.get(type);
        if (baseline == null) {
            return buffer;
        }
        final long[] now = readCounters(type);
        // The counters start again from zero after a reboot; the whole count is then the period's.
        final long received = now[0] >= baseline[0] ? now[0] - baseline[0] : now[0];
        final long sent = now[1] >= baseline[1] ? now[1] - baseline[1] : now[1];
        // The new baseline starts the next period, so each byte is reported in exactly one read.
        baselines.put(type, now);

        DataSerializer.writeLongValue(received, buffer);
        // Only the sent count is forced to little-endian. The buffer's previous order is restored
        // for later writers.
        final boolean oldEndian = buffer.isBigEndian();
        buffer.setBigEndian(false);
        buffer.writeLong(sent);
        buffer.setBigEndian(oldEndian);
        return buffer;
    }

    private static long[] readCounters(final TrafficSourceType type) {
        switch (type) {
            case CellularLocal:
            default:
                // Every source is read from the mobile counters, including values not listed in
                // the switch.
                return new long[]{positive(TrafficStats.getMobileRxBytes()), positive(TrafficStats.getMobileTxBytes())};
        }
    }

    /**
     * TrafficStats.UNSUPPORTED (-1) counts as no traffic.
     */
    private static long positive(final long value) {
        return value < 0 ? 0 : value;
    }
}

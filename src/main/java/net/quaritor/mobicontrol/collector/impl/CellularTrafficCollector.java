/*
 * Network traffic collector for cellular data: it only picks TrafficSourceType.CellularLocal,
 * while NetTrafficCollector starts, reads and stops the traffic statistics.
 */
package net.quaritor.mobicontrol.collector.impl;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.collector.impl.stats.TrafficSourceType;
import net.quaritor.mobicontrol.collector.impl.stats.TrafficStatsStorage;
import net.quaritor.mobicontrol.logging.Logger;

public class CellularTrafficCollector extends NetTrafficCollector {

    public static final int ITEM_ID = -16;

    @Inject
    public CellularTrafficCollector(final TrafficStatsStorage storage, final Logger logger) {
        super(storage, logger);
    }

    @Override
    public TrafficSourceType getSourceType() {
        return TrafficSourceType.CellularLocal;
    }
}

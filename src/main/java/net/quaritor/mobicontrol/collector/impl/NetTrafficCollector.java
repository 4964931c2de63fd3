/*
 * Base for collectors that report network traffic held by a TrafficStatsStorage, with each
 * subclass choosing the traffic source. Statistics start when the item is assigned, collect
 * returns the storage's buffer for that source, and reset takes one last reading before stopping
 * the storage.
 */
package net.quaritor.mobicontrol.collector.impl;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.collector.AbstractCollector;
import net.quaritor.mobicontrol.collector.CollectedItem;
import net.quaritor.mobicontrol.collector.CollectedItemType;
import net.quaritor.mobicontrol.collector.CollectionException;
import net.quaritor.mobicontrol.collector.CollectionResult;
import net.quaritor.mobicontrol.collector.impl.stats.TrafficSourceType;
import net.quaritor.mobicontrol.collector.impl.stats.TrafficStatsStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.ScheduleListener;

public abstract class NetTrafficCollector extends AbstractCollector {

    private final TrafficStatsStorage storage;
    private final Logger logger;
    private ScheduleListener schedule;

    NetTrafficCollector(final TrafficStatsStorage storage, final Logger logger) {
        this.storage = storage;
        this.logger = logger;
    }

    /**
     * Has effect only when called before setItem, because setItem hands the current schedule,
     * possibly null, to the storage.
     */
    public void setSchedule(final ScheduleListener schedule) {
        this.schedule = schedule;
    }

    @Override
    public void setItem(final CollectedItem collectedItem) {
        super.setItem(collectedItem);
        storage.startCollecting(getSourceType(), schedule);
        logger.debug("[dc][NetTrafficCollector] started");
    }

    @Override
    public void reset() {
        super.reset();
        logger.debug("[dc][NetTrafficCollector] stopped");
        try {
            // The result of this final reading is discarded; a CollectionException is only logged,
            // so stopCollecting below still runs.
            collect();
        } catch (CollectionException e) {
            logger.error("Exception", e);
        }
        storage.stopCollecting();
    }

    protected abstract TrafficSourceType getSourceType();

    @Override
    public CollectionResult collect() throws CollectionException {
        logger.debug("[dc][NetTrafficCollector] getCollectedData data collected");
        // The buffer comes straight from the storage, already serialized, and no timestamp is
        // added here, unlike the DataSerializer-based collectors.
        BinaryBuffer stream = storage.getCollectedData(getSourceType());
        return new CollectionResult(CollectedItemType.COLLECTION_TYPE_NET_TRAFFIC, stream);
    }
}

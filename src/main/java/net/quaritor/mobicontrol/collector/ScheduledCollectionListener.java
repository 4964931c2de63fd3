/*
 * Connects the scheduler to one collector. Each scheduled run collects, stores the result under
 * the item's ids and trims that item's history; removal resets the collector.
 */
package net.quaritor.mobicontrol.collector;

import net.quaritor.mobicontrol.collector.impl.CollectedDataRecord;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.ScheduleListener;

public class ScheduledCollectionListener implements ScheduleListener {

    private final CollectedItem item;
    private final Collector collector;
    private final CollectionStore store;
    private final Logger logger;
    /**
     * CollectionEngine passes the group's low limit here. purgeOlderThan uses it as the size
     * budget, not as a timestamp.
     */
    private final long referenceTime;

    ScheduledCollectionListener(final CollectedItem item, final Collector collector,
                                final CollectionStore store, final Logger logger, final long referenceTime) {
        this.item = item;
        this.collector = collector;
        this.store = store;
        this.logger = logger;
        this.referenceTime = referenceTime;
    }

    @Override
    public synchronized void onSchedule() {
        try {
            final CollectionResult result = collector.collect();
            final CollectedDataRecord collected = new CollectedDataRecord(item.getId(), item.getRuleId(), result.getType(), result.getPayload());
            // An empty result is neither stored nor followed by a purge.
            if (collected.hasData()) {
                store.store(collected);
                store.purgeOlderThan(collected, referenceTime);
            }
        } catch (final CollectionException e) {
            logger.warningFormat("[dc][ScheduleCollectionListener][onSchedule] - Couldn't collect item [%s]. %s", item, e);
        }
    }

    @Override
    public void onRemove() {
        logger.debugFormat("[ScheduleCollectionListener][onRemove][item: %s] - cleaning up", item);
        this.collector.reset();
    }
}

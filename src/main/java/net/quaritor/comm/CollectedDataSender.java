package net.quaritor.comm;

import com.google.inject.Inject;
import java.io.IOException;
import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.mobicontrol.collector.CollectionEngine;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Answers the statistics request (BT_STATS_REQUEST): sends the records of the data collection rules as
 * BT_DEVICE_STATS messages, then the reply.
 */
public class CollectedDataSender extends BaseRecordSender {

    private final CollectionEngine dataCollectionEngine;

    @Inject
    CollectedDataSender(ControllableMessageQueue outgoingConnection, Logger logger, CollectionEngine dataCollectionEngine) {
        super(outgoingConnection, logger, dataCollectionEngine);
        this.dataCollectionEngine = dataCollectionEngine;
    }

    @Override
    public void handle(BinaryMessage message) throws IOException {
        sendRecords(dataCollectionEngine.getCollectedItems(), MessageType2.BT_DEVICE_STATS);
        sendIfRequested(message);
    }
}

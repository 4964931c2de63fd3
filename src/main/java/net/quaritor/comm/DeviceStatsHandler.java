/*
 * Answers a device stats request by sending the collection engine's TEM items as TEM_DEVICE_STATS
 * record messages. It then replies to the request itself when a response is expected.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.mobicontrol.collector.CollectionEngine;
import net.quaritor.mobicontrol.collector.impl.CollectedDataRecord;
import net.quaritor.mobicontrol.logging.Logger;

public class DeviceStatsHandler extends BaseRecordSender {

    /**
     * Kept here as well because the base class's copy is private.
     */
    private final CollectionEngine dataCollectionEngine;

    @Inject
    DeviceStatsHandler(ControllableMessageQueue outgoingConnection, Logger logger, CollectionEngine dataCollectionEngine) {
        super(outgoingConnection, logger, dataCollectionEngine);
        this.dataCollectionEngine = dataCollectionEngine;
    }

    @Override
    protected void writeRecordHeader(BinaryBuffer buffer, CollectedDataRecord record, int sizeInBytes) {
        super.writeRecordHeader(buffer, record, sizeInBytes);
        // Appends the record's rule id after the base header, so stats headers are one int longer
        // than the base layout.
        buffer.writeInt(record.getRuleId());
    }

    @Override
    public void handle(BinaryMessage message) throws IOException {
        sendRecords(dataCollectionEngine.getTemItems(), MessageType2.TEM_DEVICE_STATS);
        sendIfRequested(message);
    }
}

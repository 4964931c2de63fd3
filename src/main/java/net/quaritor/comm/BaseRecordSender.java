/*
 * Turns collected data into outgoing binary messages, one message for each collected item that has
 * records. sendRecords asks the collection engine for each item's records and sums their byte
 * sizes. It then writes a header through writeRecordHeader, follows it with the raw record bytes
 * and sends the result on the outgoing queue. Subclasses choose the message type and may extend
 * the header by overriding writeRecordHeader.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import android.util.Log;

import java.io.IOException;
import java.util.List;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.mobicontrol.collector.CollectedItem;
import net.quaritor.mobicontrol.collector.CollectionEngine;
import net.quaritor.mobicontrol.collector.impl.CollectedDataRecord;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.TimeUtils;
import net.quaritor.mobicontrol.bf.collect.FluentList;
import net.quaritor.mobicontrol.util.functional.function.BinaryFunction;

abstract class BaseRecordSender extends MessageHandler {

    private final ControllableMessageQueue outgoingConnection;
    private final CollectionEngine dataCollectionEngine;

    @Inject
    BaseRecordSender(ControllableMessageQueue outgoingConnection, Logger logger, CollectionEngine dataCollectionEngine) {
        super(logger, outgoingConnection);

        this.outgoingConnection = outgoingConnection;
        this.dataCollectionEngine = dataCollectionEngine;
    }

    /**
     * Items whose record list is empty produce no message, and the message built for them is
     * dropped. If send throws, the exception leaves the loop and later items are not sent.
     */
    protected void sendRecords(Iterable<CollectedItem> items, final MessageType2 messageType) throws IOException {
        for (CollectedItem item : items) {
            BinaryMessage message = new BinaryMessage(getLogger(), messageType.getId());
            BinaryBuffer buffer = message.getBuffer();
            List<CollectedDataRecord> records = dataCollectionEngine.getItemsFor(item);
            if (!records.isEmpty()) {
                Log.i("soti", String.format("[dc] ---- item [%s] records [%s] will be sent to DS", item.getId(), records.size()));

                // The length written in the header covers only the record payloads, not the header
                // itself; for records of 10 and 20 bytes it is 30.
                int sizeInBytes = sumRecordSizes(records);
                // Item id and data type come from the first record alone, so all records of one
                // item are written under that record's id and type.
                writeRecordHeader(buffer, records.get(0), sizeInBytes);

                writeRecords(buffer, records);
                outgoingConnection.send(message);
            }
        }
    }

    /**
     * The header is a FILETIME of the moment of sending, then the payload length, the item id and
     * the type id. Overriders call super first and append after it, as the stats handler does.
     */
    protected void writeRecordHeader(BinaryBuffer buffer, CollectedDataRecord record, int sizeInBytes) {
        // dataItem.Timestamp(FILETIME);
        buffer.writeLong( TimeUtils.millisToFileTime(System.currentTimeMillis()) );
        /* dataItem.DataLength(int) */
        buffer.writeInt(sizeInBytes);
        /* dataItem.itemID(int) */
        buffer.writeInt(record.getItemId());
        /* dataItem.DataType(int) */
        buffer.writeInt(record.getType().id());
    }

    private void writeRecords(BinaryBuffer buffer, List<CollectedDataRecord> records) {
        for (CollectedDataRecord record : records) {
            BinaryBuffer data = record.getData();
            buffer.writeBytes(data.getData(), 0, data.size());
        }
    }

    private int sumRecordSizes(List<CollectedDataRecord> records) {
        // Folds the list starting from 0, adding each record's data size; an empty list gives 0.
        return FluentList.fromCollection(records).reduce(0, new BinaryFunction<Integer, Integer, CollectedDataRecord>() {
            @Override
            public Integer combine(Integer acc, CollectedDataRecord r) {
                return acc + r.getData().size();
            }
        });
    }
}

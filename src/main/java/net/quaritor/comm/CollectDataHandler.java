/*
 * Handles the basic purge request. It reads an item id and a timestamp, followed by a reason, from
 * the start of the payload. It purges the collection engine's data for that item with rule id 0
 * and replies with an emptied message when a response is expected. It differs from the extended
 * handler in carrying no rule id.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.mobicontrol.collector.CollectionEngine;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Preconditions2;

public class CollectDataHandler extends MessageHandler {

    private final CollectionEngine dataCollectionEngine;

    /**
     * Constructs a new {@link CollectDataHandler} object.
     * 
     * @param outgoingConnection The outgoing connection.
     * @param logger The logger.
     * @param dataCollectionEngine The data collection engine.
     */
    @Inject
    CollectDataHandler(final ControllableMessageQueue outgoingConnection,
                       final Logger logger,
                       final CollectionEngine dataCollectionEngine) {

        super(logger, outgoingConnection);
        Preconditions2.checkNotNull(dataCollectionEngine, "dataCollectionEngine parameter can't be null.");
        this.dataCollectionEngine = dataCollectionEngine;
    }

    @Override
    public void handle(final BinaryMessage message) throws IOException {
        BinaryBuffer buffer = message.getBuffer();
        buffer.setPosition(0);

        int id = buffer.readInt();
        long timestamp = buffer.readLong();
        int reason = buffer.readInt();

        // The rule id is fixed at 0 because this payload carries none; the item id and timestamp
        // are passed just as the extended handler passes them.
        dataCollectionEngine.purge(0, id, timestamp);

        // reset buffer and send message if requested
        sendIfRequested(message);
    }
}

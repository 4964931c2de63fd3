/*
 * Handles an incoming request to purge collected data. It reads an item id, a timestamp, a reason
 * and a rule id from the start of the message payload and tells the collection engine to purge
 * with them. It then answers with an emptied message when the sender asked for a reply.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.mobicontrol.collector.CollectionEngine;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Preconditions2;

public class CollectDataExtHandler extends MessageHandler {

    private final CollectionEngine dataCollectionEngine;

    /**
     * Constructs a new {@link CollectDataExtHandler} object.
     * 
     * @param outgoingConnection The outgoing connection.
     * @param logger The logger.
     * @param dataCollectionEngine The data collection engine.
     */
    @Inject
    public CollectDataExtHandler(final ControllableMessageQueue outgoingConnection,
                                 final Logger logger,
                                 final CollectionEngine dataCollectionEngine) {

        super(logger, outgoingConnection);
        Preconditions2.checkNotNull(dataCollectionEngine, "dataCollectionEngine parameter can't be null.");
        this.dataCollectionEngine = dataCollectionEngine;
    }

    @Override
    public void handle(final BinaryMessage message) throws IOException {
        BinaryBuffer buffer = message.getBuffer();
        // Rewinding to 0 makes the reads start at the payload's first field, whatever position the
        // buffer was left at.
        buffer.setPosition(0);

        int id = buffer.readInt();
        long timestamp = buffer.readLong();
        // The reason value must still be consumed here so that ruleId is read from the right
        // offset.
        int reason = buffer.readInt();
        int ruleId = buffer.readInt();

        dataCollectionEngine.purge(ruleId, id, timestamp);

        // reset buffer and send message if requested
        sendIfRequested(message);
    }
}

/*
 * Pairs the payload buffer of one collector run with its type code. The listener copies both into
 * a CollectedDataRecord for storage.
 */
package net.quaritor.mobicontrol.collector;

import net.quaritor.crypto.BinaryBuffer;

public class CollectionResult {
    private final CollectedItemType type;
    private final BinaryBuffer payload;

    public CollectionResult(final CollectedItemType type, final BinaryBuffer payload) {
        this.type = type;
        this.payload = payload;
    }

    public CollectedItemType getType() {
        return type;
    }

    public BinaryBuffer getPayload() {
        return payload;
    }
}

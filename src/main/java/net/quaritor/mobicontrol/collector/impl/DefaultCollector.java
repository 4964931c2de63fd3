package net.quaritor.mobicontrol.collector.impl;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.collector.AbstractCollector;
import net.quaritor.mobicontrol.collector.CollectedItemType;
import net.quaritor.mobicontrol.collector.CollectionResult;

/**
 * Collector of an item id that has no collector: it collects nothing, so nothing is stored.
 */
public class DefaultCollector extends AbstractCollector {
    @Override
    public CollectionResult collect() {
        // An empty string-typed result, so nothing is stored for the item.
        return new CollectionResult(CollectedItemType.COLLECTION_TYPE_STRING, new BinaryBuffer());
    }
}

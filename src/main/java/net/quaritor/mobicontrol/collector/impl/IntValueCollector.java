package net.quaritor.mobicontrol.collector.impl;

import com.google.inject.Inject;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.collector.AbstractCollector;
import net.quaritor.mobicontrol.collector.CollectedItemType;
import net.quaritor.mobicontrol.collector.CollectionException;
import net.quaritor.mobicontrol.collector.CollectionResult;
import net.quaritor.mobicontrol.deviceinfo2.StorageInfo;

/**
 * This kind of item collects the available memory (bytes) and stores it as an integer.
 */
public class IntValueCollector extends AbstractCollector {
    public static final int ITEM_ID = -3;
    private final StorageInfo sensorSource;

    @Inject
    public IntValueCollector(StorageInfo sensorSource) {
        this.sensorSource = sensorSource;
    }

    @Override
    public CollectionResult collect() throws CollectionException {
        // Refreshed before the read, like the other StorageInfo collectors.
        sensorSource.refresh();
        long value = sensorSource.getAvailableMemoryBytes();
        BinaryBuffer bb = new BinaryBuffer();
        // The item is stored as an int, so a value above Integer.MAX_VALUE is capped at
        // Integer.MAX_VALUE.
        DataSerializer.writeIntValue((int) Math.min(value, Integer.MAX_VALUE), bb);
        return new CollectionResult(CollectedItemType.COLLECTION_TYPE_INT, bb);
    }
}

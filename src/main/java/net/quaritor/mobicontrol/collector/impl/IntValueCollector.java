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
        // Narrowing cast keeps only the low 32 bits; a value above Integer.MAX_VALUE wraps, for
        // example 2147483648 becomes -2147483648.
        DataSerializer.writeIntValue((int) value, bb);
        return new CollectionResult(CollectedItemType.COLLECTION_TYPE_INT, bb);
    }
}

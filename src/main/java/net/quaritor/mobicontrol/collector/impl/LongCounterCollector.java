/*
 * Reports the available internal data storage in bytes as a timestamped 64-bit BIGINT item,
 * refreshing the storage source before every read.
 */
package net.quaritor.mobicontrol.collector.impl;

import com.google.inject.Inject;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.collector.AbstractCollector;
import net.quaritor.mobicontrol.collector.CollectedItemType;
import net.quaritor.mobicontrol.collector.CollectionException;
import net.quaritor.mobicontrol.collector.CollectionResult;
import net.quaritor.mobicontrol.deviceinfo2.StorageInfo;

/**
 * This kind of item collects the available internal storage (bytes).
 */
public class LongCounterCollector extends AbstractCollector {
    public static final int ITEM_ID = -5;
    private final StorageInfo sensorSource;

    @Inject
    public LongCounterCollector(StorageInfo sensorSource) {
        this.sensorSource = sensorSource;
    }

    @Override
    public CollectionResult collect() throws CollectionException {
        sensorSource.refresh();
        long value = sensorSource.getAvailableDataBytes();
        BinaryBuffer bb = new BinaryBuffer();
        // Writes a little-endian timestamp, then the value as a little-endian long, 16 bytes in
        // all, so a full 64-bit count fits without narrowing.
        DataSerializer.writeLongValue(value, bb);
        return new CollectionResult(CollectedItemType.COLLECTION_TYPE_BIGINT, bb);
    }
}

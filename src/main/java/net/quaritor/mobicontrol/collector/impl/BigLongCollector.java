/*
 * Reports the available external storage in bytes as a timestamped 64-bit BIGINT item. The storage
 * source is refreshed at the start of every collection, before the value is read.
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
 * This kind of item collects the available external storage (bytes).
 */
public class BigLongCollector extends AbstractCollector {
    public static final int ITEM_ID = -22;
    private final StorageInfo sensorSource;

    @Inject
    public BigLongCollector(StorageInfo sensorSource) {
        this.sensorSource = sensorSource;
    }

    @Override
    public CollectionResult collect() throws CollectionException {
        // Refresh comes first so that the getter below reads values from this collection's
        // refresh.
        sensorSource.refresh();
        long value = sensorSource.getExternalStorageAvailable();
        BinaryBuffer bb = new BinaryBuffer();
        // Writes a little-endian timestamp, then the value as a little-endian long, 16 bytes in
        // all, with no narrowing of the count.
        DataSerializer.writeLongValue(value, bb);
        return new CollectionResult(CollectedItemType.COLLECTION_TYPE_BIGINT, bb);
    }
}

package net.quaritor.mobicontrol.collector.impl;

import com.google.inject.Inject;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.collector.AbstractCollector;
import net.quaritor.mobicontrol.collector.CollectedItemType;
import net.quaritor.mobicontrol.collector.CollectionException;
import net.quaritor.mobicontrol.collector.CollectionResult;
import net.quaritor.mobicontrol.deviceinfo2.StorageInfo;

/**
 * This kind of item collects elapsed time of device work.
 */
public class ElapsedTimeCollector extends AbstractCollector {
    public static final int ITEM_ID = -24;
    private final StorageInfo sensorSource;

    @Inject
    public ElapsedTimeCollector(StorageInfo sensorSource) {
        this.sensorSource = sensorSource;
    }

    @Override
    public CollectionResult collect() throws CollectionException {
        // Refreshes the source so the elapsed time is current.
        sensorSource.update();
        long value = sensorSource.getElapsedTime();
        BinaryBuffer bb = new BinaryBuffer();
        DataSerializer.writeLongValue(value, bb);
        // Timestamp plus little-endian long, tagged BIGINT.
        return new CollectionResult(CollectedItemType.COLLECTION_TYPE_BIGINT, bb);
    }
}

package net.quaritor.mobicontrol.collector.impl;

import android.os.SystemClock;

import com.google.inject.Inject;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.collector.AbstractCollector;
import net.quaritor.mobicontrol.collector.CollectedItemType;
import net.quaritor.mobicontrol.collector.CollectionException;
import net.quaritor.mobicontrol.collector.CollectionResult;

/**
 * This kind of item collects elapsed time of device work (milliseconds since boot).
 */
public class ElapsedTimeCollector extends AbstractCollector {
    public static final int ITEM_ID = -24;

    @Inject
    public ElapsedTimeCollector() {
    }

    @Override
    public CollectionResult collect() throws CollectionException {
        // Read at each collection, so the elapsed time is current.
        long value = SystemClock.elapsedRealtime();
        BinaryBuffer bb = new BinaryBuffer();
        DataSerializer.writeLongValue(value, bb);
        // Timestamp plus little-endian long, tagged BIGINT.
        return new CollectionResult(CollectedItemType.COLLECTION_TYPE_BIGINT, bb);
    }
}

/*
 * Reads the current battery status and records its level as a timestamped byte item. When the
 * provider has no status, collection fails with a CollectionException, so no record is produced
 * rather than a made-up level.
 */
package net.quaritor.mobicontrol.collector.impl;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.collector.AbstractCollector;
import net.quaritor.mobicontrol.collector.CollectedItemType;
import net.quaritor.mobicontrol.collector.CollectionException;
import net.quaritor.mobicontrol.collector.CollectionResult;
import net.quaritor.mobicontrol.deviceinfo2.BatteryStatus;
import net.quaritor.mobicontrol.deviceinfo2.BatteryStatusProvider;

/**
 * This kind of item collects battery information.
 */
public class BatteryCollector extends AbstractCollector {
    public static final int ITEM_ID = -1;
    private final BatteryStatusProvider batterySource;

    @Inject
    public BatteryCollector(BatteryStatusProvider batterySource) {
        this.batterySource = batterySource;
    }

    @Override
    public CollectionResult collect() throws CollectionException {
        Optional<BatteryStatus> data = batterySource.getBatteryStatus();
        if (!data.isPresent()) {
            // An absent Optional is the only failure case checked here; a present status always
            // yields a result.
            throw new CollectionException("No battery data is available.");
        }
        // one value byte
        BinaryBuffer bb = new BinaryBuffer();
        // The buffer holds the little-endian timestamp from writeTimestamp followed by the level
        // as one unsigned byte, nine bytes in all; a level of 85 ends the buffer with the byte 85.
        DataSerializer.writeTimestampedInt(data.get().getLevel(), bb);
        return new CollectionResult(CollectedItemType.COLLECTION_TYPE_BYTE, bb);
    }
}

/*
 * Reports the device's missed-call count from DeviceInventory as one integer result, and resets
 * the call counters when its schedule is removed.
 */
package net.quaritor.mobicontrol.collector;

import android.app.enterprise.DeviceInventory;

import com.google.inject.Inject;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.collector.impl.DataSerializer;

public class MissedCallsCollector extends AbstractCollector {

    public static final int MISSED_CALLS_ID = -32;

    private final DeviceInventory inventory;

    @Inject
    public MissedCallsCollector(final DeviceInventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public void reset() {
        super.reset();
        // The same reset call as in DroppedCallsCollector, made when the listener's onRemove runs.
        inventory.resetCallsCount();
    }

    @Override
    public CollectionResult collect() throws CollectionException {
        final int missedCalls = inventory.getMissedCallsCount();
        final BinaryBuffer buffer = new BinaryBuffer();
        // Written into a fresh buffer as an int and tagged COLLECTION_TYPE_INT.
        DataSerializer.writeIntValue(missedCalls, buffer);
        return new CollectionResult(CollectedItemType.COLLECTION_TYPE_INT, buffer);
    }
}

/*
 * Reports the device's dropped-call count from DeviceInventory as one integer result, and resets
 * the call counters when its schedule is removed.
 */
package net.quaritor.mobicontrol.collector;

import android.app.enterprise.DeviceInventory;

import com.google.inject.Inject;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.collector.impl.DataSerializer;

public class DroppedCallsCollector extends AbstractCollector {

    public static final int DROPPED_CALLS_ID = -30;

    private final DeviceInventory inventory;

    @Inject
    public DroppedCallsCollector(final DeviceInventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public void reset() {
        super.reset();
        // Called from the listener's onRemove; it makes the same inventory reset call as
        // MissedCallsCollector.
        inventory.resetCallsCount();
    }

    @Override
    public CollectionResult collect() throws CollectionException {
        final int droppedCalls = inventory.getDroppedCallsCount();
        final BinaryBuffer buffer = new BinaryBuffer();
        // The count is serialized into a fresh buffer and tagged COLLECTION_TYPE_INT, so stored
        // rows read back as that type.
        DataSerializer.writeIntValue(droppedCalls, buffer);
        return new CollectionResult(CollectedItemType.COLLECTION_TYPE_INT, buffer);
    }
}

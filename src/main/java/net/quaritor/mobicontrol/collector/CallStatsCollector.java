package net.quaritor.mobicontrol.collector;

import android.app.enterprise.DeviceInventory;

import com.google.inject.Inject;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.collector.impl.DataSerializer;

/**
 * This kind of item collects information about calls stats provided by
 * {@link DeviceInventory} Samsung API.
 * Gets stats for successful calls count.
 */
public class CallStatsCollector extends AbstractCollector {
    public static final int ITEM_ID = -31;
    private final DeviceInventory inventory;

    @Inject
    public CallStatsCollector(final DeviceInventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public void reset() {
        super.reset();
        inventory.resetCallsCount();
    }

    @Override
    public CollectionResult collect() throws CollectionException {
        // Read at collect time; the count is cleared only through reset(), which also resets the
        // base collector before clearing the device counter.
        int value = inventory.getSuccessCallsCount();
        BinaryBuffer bb = new BinaryBuffer();
        DataSerializer.writeIntValue(value, bb);
        // Serialized as a timestamp followed by a little-endian int, so the declared type must
        // stay COLLECTION_TYPE_INT.
        return new CollectionResult(CollectedItemType.COLLECTION_TYPE_INT, bb);
    }
}

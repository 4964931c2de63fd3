/*
 * Reports the telephony signal strength as a timestamped 32-bit integer of the INT type.
 */
package net.quaritor.mobicontrol.collector.impl;

import com.google.inject.Inject;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.collector.AbstractCollector;
import net.quaritor.mobicontrol.collector.CollectedItemType;
import net.quaritor.mobicontrol.collector.CollectionException;
import net.quaritor.mobicontrol.collector.CollectionResult;
import net.quaritor.mobicontrol.deviceinfo2.TelephonyInfo;

public class ConfigIntCollector extends AbstractCollector {
    public static final int ITEM_ID = -11;
    private final TelephonyInfo configSource;

    @Inject
    public ConfigIntCollector(TelephonyInfo configSource) {
        this.configSource = configSource;
    }

    @Override
    public CollectionResult collect() throws CollectionException {
        int value = configSource.getSignalStrength();

        BinaryBuffer bb = new BinaryBuffer();
        // The result is a little-endian timestamp followed by a little-endian int, 12 bytes in
        // all; a strength of 20 becomes the bytes 0x14, 0, 0, 0 after the timestamp.
        DataSerializer.writeIntValue(value, bb);
        return new CollectionResult(CollectedItemType.COLLECTION_TYPE_INT, bb);
    }
}

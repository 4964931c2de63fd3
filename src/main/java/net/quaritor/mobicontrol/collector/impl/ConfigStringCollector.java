/*
 * Reports the cellular network operator name as a timestamped string item.
 */
package net.quaritor.mobicontrol.collector.impl;

import com.google.inject.Inject;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.collector.AbstractCollector;
import net.quaritor.mobicontrol.collector.CollectedItemType;
import net.quaritor.mobicontrol.collector.CollectionException;
import net.quaritor.mobicontrol.collector.CollectionResult;
import net.quaritor.mobicontrol.deviceinfo2.TelephonyInfo;

/**
 * This kind of item collects information about cellular network provider.
 */
public class ConfigStringCollector extends AbstractCollector {
    public static final int ITEM_ID = -10;
    private final TelephonyInfo configSource;

    @Inject
    public ConfigStringCollector(TelephonyInfo configSource) {
        this.configSource = configSource;
    }

    @Override
    public CollectionResult collect() throws CollectionException {
        String value = configSource.getNetworkOperatorName();
        BinaryBuffer bb = new BinaryBuffer();
        // A null name is written as an empty string, so the record always holds a timestamp and a
        // string even when no operator is known; the string encoding follows
        // BinaryBuffer.writeString.
        DataSerializer.writeString(value == null ? "" : value, bb);
        return new CollectionResult(CollectedItemType.COLLECTION_TYPE_STRING, bb);
    }
}

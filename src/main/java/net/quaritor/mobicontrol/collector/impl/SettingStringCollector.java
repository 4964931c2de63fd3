/*
 * Reports the Wi-Fi BSSID as a timestamped string item, read from the network source at each
 * collection.
 */
package net.quaritor.mobicontrol.collector.impl;

import com.google.inject.Inject;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.collector.AbstractCollector;
import net.quaritor.mobicontrol.collector.CollectedItemType;
import net.quaritor.mobicontrol.collector.CollectionException;
import net.quaritor.mobicontrol.collector.CollectionResult;
import net.quaritor.mobicontrol.network.NetworkInfo2;

/**
 * This kind of item collect Wi-Fi BSSID
 */
public class SettingStringCollector extends AbstractCollector {
    public static final int ITEM_ID = -13;
    private final NetworkInfo2 stringSource;

    @Inject
    public SettingStringCollector(NetworkInfo2 stringSource) {
        this.stringSource = stringSource;
    }

    @Override
    public CollectionResult collect() throws CollectionException {
        BinaryBuffer bb = new BinaryBuffer();
        // The BSSID is passed to writeString as returned, after the 8-byte timestamp; an
        // IOException from the buffer becomes a CollectionException.
        DataSerializer.writeString(stringSource.getWifiBssid(), bb);
        return new CollectionResult(CollectedItemType.COLLECTION_TYPE_STRING, bb);
    }
}

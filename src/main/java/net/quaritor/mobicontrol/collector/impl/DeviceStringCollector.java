/*
 * Reports the Wi-Fi SSID as a timestamped string item; when the network source returns null, an
 * empty string is written instead, so the record still carries a timestamp.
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
 * This kind of data collection item collects a device string value.
 * A missing value is collected as an empty string.
 */
public class DeviceStringCollector extends AbstractCollector {
    public static final int ITEM_ID = -7;
    private final NetworkInfo2 stringSource;

    @Inject
    public DeviceStringCollector(NetworkInfo2 stringSource) {
        this.stringSource = stringSource;
    }

    @Override
    public CollectionResult collect() throws CollectionException {
        String value = stringSource.getWifiSsid();
        BinaryBuffer bb = new BinaryBuffer();
        // Writes the 8-byte timestamp and then the string; an IOException from the buffer surfaces
        // from collect as a CollectionException.
        DataSerializer.writeString(value == null ? "" : value, bb);
        return new CollectionResult(CollectedItemType.COLLECTION_TYPE_STRING, bb);
    }
}

/*
 * Reports a local host address from the network source as a timestamped string item, read on each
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

public class ProviderStringCollector extends AbstractCollector {

    public static final int ITEM_ID = -9;
    private final NetworkInfo2 stringSource;

    @Inject
    public ProviderStringCollector(NetworkInfo2 stringSource) {
        this.stringSource = stringSource;
    }

    @Override
    public CollectionResult collect() throws CollectionException {
        String value = stringSource.getLocalHostAddress(0);
        BinaryBuffer bb = new BinaryBuffer();
        // The 8-byte timestamp comes first, then the address string; an IOException from the
        // buffer becomes a CollectionException from collect.
        DataSerializer.writeString(value, bb);
        return new CollectionResult(CollectedItemType.COLLECTION_TYPE_STRING, bb);
    }
}

/*
 * Snapshot provider whose extra data after the common items is a single int zero, in place of a
 * block such as the package list that PackagesProvider writes.
 */
package net.quaritor.mobicontrol.snapshot2;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.Map;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.deviceinfo2.StorageInfo;

import org.jetbrains.annotations.NotNull;

public class ZeroValueProvider extends AbstractSnapshotProvider {
    @Inject
    public ZeroValueProvider(@SnapshotItems @NotNull final Map<String, SnapshotItem> snapshotItemMap,
                             @NotNull final Logger logger,
                             @NotNull final StorageInfo storageInfo) {
        super(snapshotItemMap, logger, storageInfo);
    }

    @Override
    public void writeAdditionalData(final BinaryBuffer buffer) throws IOException {
        // The zero is written on every call, and this method writes nothing else after it.
        buffer.writeInt(0);
    }
}

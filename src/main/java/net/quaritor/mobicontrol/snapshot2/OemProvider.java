/*
 * Writes the manufacturer string from DeviceInfo under OEM in every snapshot, partial ones
 * included, and logs a debug line each time.
 */
package net.quaritor.mobicontrol.snapshot2;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.DeviceInfo;
import net.quaritor.mobicontrol.util.KeyValueStore;

import org.jetbrains.annotations.NotNull;

/**
 * Add OEM manufacturer to a snapshot.
 */
public class OemProvider implements SnapshotItem {
    public static final String OEM_KEY = "OEM";
    private final Logger logger;

    @Inject
    OemProvider(@NotNull final Logger logger) {
        this.logger = logger;
    }

    @Override
    public void add(final KeyValueStore deviceStore) {
        final String manufacturer = DeviceInfo.getManufacturer();
        // The manufacturer is stored without any emptiness check, so it is written whatever
        // DeviceInfo returns.
        deviceStore.putString(OEM_KEY, manufacturer);
        logger.debugFormat("[%s][add] - Build.MANUFACTURER", getClass().getName(), manufacturer);
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}

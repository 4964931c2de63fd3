/*
 * Adds the device model from DeviceInfo.getModel under Model, for full snapshots only.
 */
package net.quaritor.mobicontrol.snapshot2;

import net.quaritor.mobicontrol.util.DeviceInfo;
import net.quaritor.mobicontrol.util.KeyValueStore;

/**
 * Adds Product model to a snapshot.
 */
public class ModelProvider implements SnapshotItem {
    public static final String MODEL_KEY = "Model";

    @Override
    public void add(final KeyValueStore keyValueStore) {
        // The model is written unconditionally, with no emptiness check, unlike the name and class
        // providers.
        keyValueStore.putString(MODEL_KEY, DeviceInfo.getModel());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}

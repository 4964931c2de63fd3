package net.quaritor.mobicontrol.snapshot2;

import java.io.IOException;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.util.KeyValueStore;

/**
 * The device snapshot sent in the device-info message (22): collected from the bound snapshot
 * items and written as key/value text followed by the provider's additional data.
 */
public interface DeviceSettings {
    /**
     * Builds a new snapshot from the snapshot items.
     */
    void collect() throws DeviceSettingsException;

    /**
     * Writes the snapshot (collecting it first when none is held) and the additional data.
     */
    void writeSettings(BinaryBuffer buffer) throws IOException;

    /**
     * Called once the snapshot was written: the next snapshot is a partial one.
     */
    void readSettings(BinaryBuffer buffer) throws IOException;

    /**
     * The last collected snapshot (collected now when none is held).
     */
    KeyValueStore getSnapshot();

    /**
     * Drops the held snapshot, so the next write collects a new one.
     */
    void reset();

    /**
     * When set, the next snapshot is a full one.
     */
    void setForceRefresh(boolean forceRefresh);

    /**
     * When set, the next snapshot is a full one, as after a reset of the configuration.
     */
    void setResetRequired(boolean resetRequired);

    /**
     * When cleared (the server refused the snapshot), no items are collected and an empty snapshot
     * is written.
     */
    void setEnabled(boolean enabled);
}

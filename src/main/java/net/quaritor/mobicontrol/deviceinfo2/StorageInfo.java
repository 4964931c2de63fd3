package net.quaritor.mobicontrol.deviceinfo2;

/**
 * Storage and memory figures of the device, in bytes. The totals and free amounts hold the values
 * read by the last {@link #refresh()}; -1 means unknown.
 */
public interface StorageInfo {
    /**
     * The total and free getters return what the last refresh read, or -1 when it was unknown.
     */
    void refresh();

    long getTotalDataBytes();

    long getAvailableDataBytes();

    long getTotalMemoryBytes();

    long getAvailableMemoryBytes();

    /**
     * Free bytes on the file system holding the path, read now.
     */
    long getAvailableBytes(String path);

    long getExternalCapacityTotal();

    long getExternalCapacityAvailable();

    long getExternalStorageTotal();

    long getExternalStorageAvailable();

    /**
     * The name the message handlers use for {@link #getAvailableBytes(String)}.
     */
    default long getFreeSpace(final String path) {
        // Delegates, so implementations only provide getAvailableBytes and both names always give
        // the same value.
        return getAvailableBytes(path);
    }
}

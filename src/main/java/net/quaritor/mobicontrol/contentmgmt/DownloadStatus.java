/*
 * Download states with fixed integer ids 0 to 3; fromInt maps an id back to its state.
 */
package net.quaritor.mobicontrol.contentmgmt;

public enum DownloadStatus {
    NotDownloaded(0),
    Queued(1),
    Downloading(2),
    Downloaded(3);

    private final int id;

    DownloadStatus(int id) {
        this.id = id;
    }

    public int toInt() {
        return id;
    }

    public static DownloadStatus fromInt(int value) {
        for (DownloadStatus status : values()) {
            if (status.toInt() == value) {
                return status;
            }
        }

        // Any unknown integer, such as 7, maps to NotDownloaded.
        return NotDownloaded;
    }
}

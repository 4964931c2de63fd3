/*
 * Events a Downloader sends its listeners; INIT and END bracket a whole run.
 */
package net.quaritor.mobicontrol.download;

public enum DownloadEvent {
    INIT,

    DOWNLOAD_START,
    DOWNLOAD_PROGRESS,
    DOWNLOAD_END,
    DOWNLOAD_CANCELED,
    DOWNLOAD_ERROR,

    END
}

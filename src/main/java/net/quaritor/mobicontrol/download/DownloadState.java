/*
 * Named stages of a download: process start, transfer start, transfer, end, interruption and
 * error.
 */
package net.quaritor.mobicontrol.download;

/**
 * Download process state machine.
 */
public enum DownloadState {
    START_PROCESS,

    START_DOWNLOAD,
    DOWNLOADING,
    END_DOWNLOAD,

    INTERRUPTED_DOWNLOAD,
    ERROR_DOWNLOAD
}

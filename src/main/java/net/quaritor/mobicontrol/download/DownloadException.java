/*
 * Failure type for downloads; Downloader.download notifies listeners with DOWNLOAD_ERROR, then
 * rethrows it. Both constructors pass through to MobiControlException.
 */
package net.quaritor.mobicontrol.download;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Download related exception.
 */
public class DownloadException extends MobiControlException {
    public DownloadException(String message) {
        super(message);
    }

    public DownloadException(String message, Throwable throwable) {
        super(message, throwable);
    }
}

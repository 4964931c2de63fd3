/*
 * Fallback downloader: fetch always throws, so download() sends INIT, then DOWNLOAD_ERROR, and
 * rethrows an error naming the scheme.
 */
package net.quaritor.mobicontrol.download;

import java.io.File;
import java.net.URI;

/**
 * Default empty implementation of the downloader.
 */
class UnsupportedDownloader extends Downloader {
    public UnsupportedDownloader(URI uri) {
        super(uri);
    }

    @Override
    protected void fetch(File location) throws DownloadException {
        throw new DownloadException("No implementation for '" + getUri().getScheme() + "' protocol.");
    }
}

/*
 * Fetches an http URI by opening an HttpURLConnection, connecting and passing it to
 * Downloader.saveTo, which streams the body into the file and disconnects. URL and I/O failures
 * are rethrown as DownloadException with the original as cause.
 */
package net.quaritor.mobicontrol.download;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

/**
 * Downloads data from HTTP resource.
 */
class HttpDownloader extends Downloader {
    public HttpDownloader(URI uri) {
        super(uri);
    }

    @Override
    protected void fetch(File location) throws DownloadException {
        try {
            URL url = getUri().toURL();
            // No timeouts are set here, so the connection's defaults apply.
            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.connect();
            saveTo(httpConnection, location);
        } catch (MalformedURLException e) {
            throw new DownloadException(e.getMessage(), e);
        } catch (IOException e) {
            throw new DownloadException(e.getMessage(), e);
        }
    }
}

/*
 * Fetches an https URI through an HttpsURLConnection that uses the injected socket factory, so the
 * TLS handshake relies on the trust manager that DownloaderFactory made for the host. The URL is
 * built first, so a malformed URI fails before any connection is opened. After connecting,
 * Downloader.saveTo streams the body into the file. Every IOException, timeouts included, becomes
 * a DownloadException.
 */
package net.quaritor.mobicontrol.download;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import net.quaritor.mobicontrol.ssl.TrustManagerSslSocketFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Downloads data from remote resource with HTTP over SSL.
 */
class HttpsDownloader extends Downloader {
    /**
     * Both limits are 10 000 ms; a connect or read that stalls longer ends in an IOException.
     */
    private static final int READ_TIMEOUT_MS = 10 * 1000;
    private static final int CONNECT_TIMEOUT_MS = 10 * 1000;
    private final TrustManagerSslSocketFactory sslSocketFactory;

    public HttpsDownloader(@NotNull URI uri, @NotNull TrustManagerSslSocketFactory sslSocketFactory) {
        super(uri);
        this.sslSocketFactory = sslSocketFactory;
    }

    @Override
    protected void fetch(File location) throws DownloadException {
        URL url;
        try {
            url = getUri().toURL();
        } catch (MalformedURLException e) {
            throw new DownloadException(e.getMessage(), e);
        }

        try {
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            // Must be set before connect() for the handshake to use this factory.
            urlConnection.setSSLSocketFactory(sslSocketFactory);
            urlConnection.setDoInput(true);
            urlConnection.setReadTimeout(READ_TIMEOUT_MS);
            urlConnection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            urlConnection.connect();
            saveTo(urlConnection, location);
        } catch (IOException e) {
            throw new DownloadException(e.getMessage(), e);
        }
    }
}

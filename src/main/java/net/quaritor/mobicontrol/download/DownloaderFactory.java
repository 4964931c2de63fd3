/*
 * Chooses a Download implementation from a URI's scheme. The scheme is lower-cased and looked up
 * in DownloadScheme. http gets an HttpDownloader, and https gets an HttpsDownloader whose socket
 * factory wraps a trust manager made for the URI's host. Every other scheme, known or not, gets an
 * UnsupportedDownloader that fails once download is called. No network work happens here.
 */
package net.quaritor.mobicontrol.download;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.net.URI;
import java.net.URISyntaxException;

import javax.net.ssl.X509TrustManager;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.ssl.TrustManagerSslSocketFactory;
import net.quaritor.ssl.AppCatalogX509TrustManagerProvider;

import org.jetbrains.annotations.NotNull;

public class DownloaderFactory {

    private final AppCatalogX509TrustManagerProvider trustManagerProvider;
    private final Logger logger;

    @Inject
    public DownloaderFactory(AppCatalogX509TrustManagerProvider trustManagerProvider, Logger logger) {
        this.trustManagerProvider = trustManagerProvider;
        this.logger = logger;
    }

    /**
     * new URI throws URISyntaxException on malformed text, before any downloader exists.
     */
    public Download createDownloader(String uri) throws URISyntaxException {
        return createDownloader(new URI(uri));
    }

    public Download createDownloader(@NotNull URI uri) {

        Downloader downloader;

        Optional<DownloadScheme> scheme = DownloadScheme.forName(uri.getScheme().toLowerCase());

        if(!scheme.isPresent()){
            downloader = new UnsupportedDownloader(uri);
        }else{
            switch (scheme.get()) {
                case https: {
                    final String host = uri.getHost();
                    // Built on each call from the host, so each https downloader gets the trust
                    // manager the provider returns for its own host.
                    X509TrustManager trustManager = trustManagerProvider.createForHost(host);
                    TrustManagerSslSocketFactory managerSocketFactory = new TrustManagerSslSocketFactory(trustManager, logger);
                    downloader = new HttpsDownloader(uri, managerSocketFactory);
                    break;
                }

                case http:
                    downloader = new HttpDownloader(uri);
                    break;

                default:
                    downloader = new UnsupportedDownloader(uri);
            }
        }

        return downloader;
    }
}

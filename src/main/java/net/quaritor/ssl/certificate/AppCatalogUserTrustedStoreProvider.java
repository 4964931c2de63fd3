package net.quaritor.ssl.certificate;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.File;

import net.quaritor.mobicontrol.storage.StoragePathProvider;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Provider for {@link FileCertificateStore} containing certificates for the App Catalog User Trusted Server.
 *
 * The store is kept in the data directory with the file name <code>appcatalogusertrust.bks</code>
 */

public class AppCatalogUserTrustedStoreProvider implements Provider<CertificateStore> {

    /**
     * This file name sets which store this provider opens, and it must differ from the other
     * stores' names so they do not share a file.
     */
    public static final String APP_CATALOG_BKS = "appcatalogusertrust.bks";

    private final Logger logger;

    private final StoragePathProvider androidEnvironment;

    @Inject
    public AppCatalogUserTrustedStoreProvider(final Logger logger, final StoragePathProvider androidEnvironment) {
        this.logger = logger;
        this.androidEnvironment = androidEnvironment;
    }

    @Override
    public CertificateStore get() {
        // Each call returns a new store object backed by the same file.
        return new FileCertificateStore(logger, new File(androidEnvironment.getDataPath(), APP_CATALOG_BKS));
    }

}

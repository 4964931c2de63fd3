package net.quaritor.ssl.certificate;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.File;

import net.quaritor.mobicontrol.storage.StoragePathProvider;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Provider for {@link CertificateStore} containing the Enterprise certificates.
 *
 * The store is kept in the data directory with the file name <code>enterprise.bks</code>
 */

public class EnterpriseCertificateStoreProvider implements Provider<CertificateStore> {

    /**
     * This file name selects the enterprise store within the data directory, and it must stay
     * distinct from the user trust stores.
     */
    public static final String ENTERPRISE_BKS = "enterprise.bks";
    private final Logger logger;
    private final StoragePathProvider androidEnvironment;

    @Inject
    public EnterpriseCertificateStoreProvider(final Logger logger, final StoragePathProvider androidEnvironment) {

        this.logger = logger;
        this.androidEnvironment = androidEnvironment;
    }

    @Override
    public CertificateStore get() {
        // A new FileCertificateStore is created for this file on every call.
        return new FileCertificateStore(logger, new File(androidEnvironment.getDataPath(), ENTERPRISE_BKS));
    }
}

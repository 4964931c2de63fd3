package net.quaritor.ssl.certificate;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.File;

import net.quaritor.mobicontrol.storage.StoragePathProvider;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Provider for {@link FileCertificateStore} containing certificates for the Deployment Server.
 *
 * The store is kept in the data directory with the file name <code>deploymentserverusertrust.bks</code>
 */

public class DeploymentServerUserTrustedStoreProvider implements Provider<CertificateStore> {

    /**
     * The constant name is reused from the app catalog provider, but the value points to a
     * separate deployment server file.
     */
    public static final String APP_CATALOG_BKS = "deploymentserverusertrust.bks";

    private final Logger logger;

    private final StoragePathProvider androidEnvironment;

    @Inject
    public DeploymentServerUserTrustedStoreProvider(final Logger logger, final StoragePathProvider androidEnvironment) {
        this.logger = logger;
        this.androidEnvironment = androidEnvironment;
    }

    @Override
    public CertificateStore get() {
        // Each call builds a new FileCertificateStore over this file in the data path.
        return new FileCertificateStore(logger, new File(androidEnvironment.getDataPath(), APP_CATALOG_BKS));
    }

}

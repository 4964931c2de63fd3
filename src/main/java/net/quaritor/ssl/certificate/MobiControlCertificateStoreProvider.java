/*
 * Builds a FileCertificateStore on the file mobicontrol.bks under the data path given by
 * StoragePathProvider, and passes its logger along.
 */
package net.quaritor.ssl.certificate;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.File;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.storage.StoragePathProvider;

/**
 * Provides a file-based certificate store in the app's data path.
 */
@Singleton
public class MobiControlCertificateStoreProvider implements Provider<CertificateStore> {
    public static final String MOBICONTROL_KEYSTORE = "mobicontrol.bks";
    private final Logger logger;
    private final StoragePathProvider androidEnvironment;

    @Inject
    public MobiControlCertificateStoreProvider(Logger logger, StoragePathProvider androidEnvironment) {
        this.logger = logger;
        this.androidEnvironment = androidEnvironment;
    }

    @Override
    public CertificateStore get() {
        // Each call creates a new store instance with its own in-memory cache of the same file.
        return new FileCertificateStore(logger, new File(androidEnvironment.getDataPath(), MOBICONTROL_KEYSTORE));
    }
}

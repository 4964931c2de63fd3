/*
 * Keeps four certificate key stores in step with certificates held in settings: MobiControl,
 * enterprise, and the deployment server and app catalog user-trusted stores.
 * importCertificatesFromSettingsStorage moves the settings copies into the stores and wipes all
 * four first. The two store...Cert methods each add one certificate the user accepted and set the
 * user-trusted flag. Every store call takes its password from KeyStorePasswordProvider, and an
 * agent wipe resets all stores and drops the certificate sections from settings.
 */
package net.quaritor.ssl;

import android.text.TextUtils;

import com.google.inject.Inject;

import java.security.cert.CertificateException;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.ssl.certificate.CertificateStore;
import net.quaritor.ssl.certificate.DeploymentServerUserTrustedPKI;
import net.quaritor.ssl.certificate.EnterprisePKI;
import net.quaritor.ssl.certificate.MobiControlPKI;

import org.jetbrains.annotations.NotNull;

@SubscriberMarker
public class RootCertificateManager {
    private final RootCertificateStorage rootCertificateStorage;
    private final KeyStorePasswordProvider keyStorePasswordProvider;
    private final CertificateStore dsUserTrustedKeyStore;
    private final CertificateStore appCatalogUserTrustedKeyStore;
    private final CertificateStore mobiControlKeyStore;
    private final CertificateStore enterpriseKeyStore;
    private final Logger logger;

    @Inject
    public RootCertificateManager(@NotNull final RootCertificateStorage rootCertificateStorage,
                                  @NotNull final KeyStorePasswordProvider keyStorePasswordProvider,
                                  @DeploymentServerUserTrustedPKI @NotNull final CertificateStore dsUserTrustedKeyStore,
                                  @AppCatalogUserTrustedPKI @NotNull final CertificateStore appCatalogUserTrustedKeyStore,
                                  @MobiControlPKI @NotNull final CertificateStore mobiControlKeyStore,
                                  @EnterprisePKI @NotNull final CertificateStore enterpriseKeyStore,
                                  @NotNull final Logger logger) {
        this.rootCertificateStorage = rootCertificateStorage;
        this.keyStorePasswordProvider = keyStorePasswordProvider;
        this.dsUserTrustedKeyStore = dsUserTrustedKeyStore;
        this.appCatalogUserTrustedKeyStore = appCatalogUserTrustedKeyStore;
        this.mobiControlKeyStore = mobiControlKeyStore;
        this.enterpriseKeyStore = enterpriseKeyStore;
        this.logger = logger;
    }

    /**
     * Adds one certificate to the deployment server user-trusted store and sets the user-trusted
     * flag. The flag is set only if the store call did not throw a CertificateException; that
     * exception is logged and swallowed. The password is null when the site name or device class
     * is unset.
     */
    public void storeDsUserTrustedCert(final String certificateAsString) {
        try {
            char[] password = keyStorePasswordProvider.getPassword();
            dsUserTrustedKeyStore.storeCertificate(certificateAsString, password);
            rootCertificateStorage.setUserTrusted(true);
        } catch (CertificateException e) {
            logger.error("Exception", e);
        }
    }

    /**
     * Same steps as storeDsUserTrustedCert but for the app catalog store; both set the same
     * user-trusted flag.
     */
    public void storeAppCatalogUserTrustedCert(final String certificateAsString) {
        try {
            char[] password = keyStorePasswordProvider.getPassword();
            appCatalogUserTrustedKeyStore.storeCertificate(certificateAsString, password);
            rootCertificateStorage.setUserTrusted(true);
        } catch (CertificateException e) {
            logger.error("Exception", e);
        }
    }

    /**
     * Does nothing until a site name and device class exist, since the password is derived from
     * them.
     */
    public void importCertificatesFromSettingsStorage() {
        if (keyStorePasswordProvider.hasPassword()) {
            final List<String> enterpriseCerts = rootCertificateStorage.getEnterpriseRootCertsFromStorage();
            final List<String> mcRootCertsFromStorage = rootCertificateStorage.getMcRootCertsFromStorage();
            // This read also deletes the legacy single root CA setting, so it is taken once and
            // merged into the MobiControl list.
            final String legacyRootCert = rootCertificateStorage.getRootCaAndDelete();

            if (!TextUtils.isEmpty(legacyRootCert)) {
                mcRootCertsFromStorage.add(legacyRootCert);
            }

            // Stores are reset only when there is at least one certificate to import; with none,
            // the existing stores and user-trusted flag are kept.
            if (!TextUtils.isEmpty(legacyRootCert) || !mcRootCertsFromStorage.isEmpty() || !enterpriseCerts.isEmpty()) {
                // The reset also empties both user-trusted stores and clears the flag, so an
                // import drops certificates the user accepted earlier.
                resetKeyStores();

                // Separate try blocks keep a failure in the MobiControl certificates from stopping
                // the enterprise import.
                try {
                    storeMcCerts(mcRootCertsFromStorage);
                } catch (CertificateException e) {
                    logger.error("[RootCertManager]Error importing MC Certs", e);
                }

                try {
                    storeEnterpriseCerts(enterpriseCerts);
                } catch (CertificateException e) {
                    logger.error("[RootCertManager]Error importing Enterprise Certs", e);
                }
            }
        }
    }

    private void storeEnterpriseCerts(final List<String> enterpriseRootCertsFromStorage) throws CertificateException {
        enterpriseKeyStore.storeCertificates(enterpriseRootCertsFromStorage, keyStorePasswordProvider.getPassword());
    }

    private void storeMcCerts(final List<String> mcRootCertsFromStorage) throws CertificateException {
        mobiControlKeyStore.storeCertificates(mcRootCertsFromStorage, keyStorePasswordProvider.getPassword());
    }

    /**
     * Resets all four stores with one password, then clears the user-trusted flag.
     */
    private void resetKeyStores() {
        final char[] password = keyStorePasswordProvider.getPassword();
        mobiControlKeyStore.resetKeyStore(password);
        enterpriseKeyStore.resetKeyStore(password);
        dsUserTrustedKeyStore.resetKeyStore(password);
        appCatalogUserTrustedKeyStore.resetKeyStore(password);
        rootCertificateStorage.setUserTrusted(false);
    }

    /**
     * Runs on the agent wipe message; unlike an import, it also removes both certificate sections
     * from settings.
     */
    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.agentWipe"))
    public void onAgentWipe() {
        resetKeyStores();
        rootCertificateStorage.clear();
    }
}

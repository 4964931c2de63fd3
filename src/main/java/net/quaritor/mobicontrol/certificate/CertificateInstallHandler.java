/*
 * Installs certificates by first recording each one as pending and then passing its raw data to
 * credential storage. A direct install call parses the metadata, stores a pending entry keyed by
 * issuer DN and serial number, reads that entry back and installs it at once. A message on the
 * install topic runs on the executor instead, and takes one of three paths: it clears leftover
 * pending state when nothing is pending, asks the key store to unlock when it is not usable, or
 * installs the first pending certificate. Listing returns the certificate database's rows.
 */
package net.quaritor.mobicontrol.certificate;

import com.google.common.base.Optional;

import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.mobicontrol.device.security.KeyStoreManager;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.pendingaction.PendingAction2;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;

@Singleton
@Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.cert.INSTALL_CERTIFICATE"))
public class CertificateInstallHandler implements MessageListener, CertificateProvider {

    final KeyStoreManager deviceSecurity;
    final PendingCertificateStore pendingCertificates;
    final PendingActionManager pendingActionHandler;

    private final CredentialStorage credentialStorage;
    private final ExecutorService executor;
    private final CertificateDatabase certificateDatabase;

    @Inject
    public CertificateInstallHandler(final KeyStoreManager deviceSecurity,
                                     final CredentialStorage credentialStorage,
                                     final PendingCertificateStore pendingCertificates,
                                     final ExecutorService executor,
                                     final PendingActionManager pendingActionHandler,
                                     final CertificateDatabase certificateDatabase) {
        this.deviceSecurity = deviceSecurity;
        this.credentialStorage = credentialStorage;
        this.pendingCertificates = pendingCertificates;
        this.executor = executor;
        this.pendingActionHandler = pendingActionHandler;
        this.certificateDatabase = certificateDatabase;
    }

    @Override
    public boolean installCertificate(final String fileName, final byte[] certificateData, final String certificateType, final String password, final String installType) {
        final Optional<CertificateMetadata> metadata = CertificateUtils.parseMetadata(certificateData, password);
        if (metadata.isPresent()) {
            // The alias is the subject common name joined to the serial number, with every
            // non-alphanumeric character removed. For subject CN "Web Server" and serial "0A1B" it
            // is "WebServer0A1B".
            final String alias = CertificateUtils.buildId(CertificateUtils.getCommonName(metadata.get().getSubjectDn()), metadata.get().getSerialNumber());
            pendingCertificates.addPendingCert(
                    metadata.get().getIssuerDn(),
                    metadata.get().getSerialNumber(),
                    certificateData,
                    certificateType,
                    password,
                    alias,
                    null,
                    null,
                    installType);
            // The entry is read back by issuer DN and serial number. If the store returns null,
            // nothing is installed, yet the method still returns true because parsing succeeded.
            final PendingCertificate pendingCertificate = pendingCertificates.findPendingCert(metadata.get().getIssuerDn(), metadata.get().getSerialNumber());

            if (pendingCertificate != null) {
                installPendingCertificate(pendingCertificate);
            }
        }
        return metadata.isPresent();
    }

    @Override
    public boolean deleteCertificate(final String issuerCounteryCode, final String serialNumber) {
        return false;
    }

    @Override
    public List<CertificateMetadata> getCertificates() {
        // The certificates that the install activity stored.
        return certificateDatabase.getCertificates();
    }

    @Override
    public void receive(final Message2 msg) throws MessageDeliveryException {
        // The work runs on the injected executor, so message delivery returns at once. The message
        // content is never read; the message only triggers a check of the pending store.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // When nothing is pending, leftover entries and pending install actions are
                // removed so that they are not acted on again.
                if (!pendingCertificates.hasPendingCerts()) {
                    pendingCertificates.clearPendingCerts();
                    pendingActionHandler.deleteActionsByType(PendingAction2.INSTALL_CERTIFICATE);
                } else if (!deviceSecurity.isUsable()) {
                    // While the key store is unusable, only the unlock request is made and nothing
                    // is installed for this message.
                    deviceSecurity.unlock(false);
                } else {
                    List<PendingCertificate> pendingList = pendingCertificates.listPendingCerts();
                    // If the list comes back empty even though hasPendingCerts was true, the
                    // pending install actions are still removed.
                    if (pendingList.isEmpty()) {
                        pendingActionHandler.deleteActionsByType(PendingAction2.INSTALL_CERTIFICATE);
                    }
                    // only the first pending certificate is installed per message
                    for (PendingCertificate pendingCertificate : pendingList) {
                        installPendingCertificate(pendingCertificate);
                        break;
                    }
                }
            }
        });
    }

    final void installPendingCertificate(final PendingCertificate pendingCertificate) {
        // Only the alias, data, type and key password of the pending entry are passed on. The
        // boolean result from credential storage is not used.
        credentialStorage.installCredential(pendingCertificate.getAlias(), pendingCertificate.getCertificateData(), pendingCertificate.getCertificateType(), pendingCertificate.getKeyPassword());
    }
}

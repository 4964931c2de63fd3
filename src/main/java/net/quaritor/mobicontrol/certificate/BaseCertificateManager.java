/*
 * Installs, syncs and deletes certificates in a credential store, keeping a metadata database and
 * a stored copy of each certificate in step with it. An install parses metadata from the raw
 * bytes, reports a parse failure on the message bus, and checks the key store state. It then
 * treats a credential the store already reports as a sync, or installs it with the type detected
 * from the bytes. When the key store is not usable, or the install fails, the certificate goes
 * into a pending queue and an unlock is requested. installPendingCertificates drains that queue
 * once the store is usable. Subclasses react through three hooks: a sync, an emptied pending
 * queue, and bus messages that arrive while storage is usable.
 */
package net.quaritor.mobicontrol.certificate;

import android.content.Context;

import com.google.common.base.Optional;

import java.util.List;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.device.security.KeyStoreManager;
import net.quaritor.mobicontrol.device.security.KeyStoreState;
import net.quaritor.mobicontrol.dsmessage.DsMessage;
import net.quaritor.mobicontrol.dsmessage.MessageLevel;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.servicecontroller.ServiceCommand;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SubscriberMarker
public abstract class BaseCertificateManager implements CertificateProvider {

    /**
     * Its state decides whether installs proceed or are queued, and it is asked to unlock, or to
     * cancel an unlock, as the pending queue fills or empties.
     */
    private final KeyStoreManager deviceSecurity;
    /**
     * The credential store that holds installed credentials; it is protected so subclasses can
     * reach it directly.
     */
    protected final CredentialStorage store;
    /**
     * Metadata rows, looked up by issuer common name and serial number.
     */
    private final CertificateDatabase metadataStore;
    private final CertificateStorage certificateWriter;
    /**
     * Queue of certificates waiting for a usable key store, keyed by issuer name and serial
     * number.
     */
    private final PendingCertificateStore pendingStore;
    private final MessageBus messenger;
    private final Context context;
    private final Logger logger;

    public BaseCertificateManager(KeyStoreManager deviceSecurity,
                                  CredentialStorage store,
                                  CertificateDatabase metadataStore,
                                  CertificateStorage certificateWriter,
                                  PendingCertificateStore pendingStore,
                                  MessageBus messenger,
                                  Context context,
                                  Logger logger) {
        this.deviceSecurity = deviceSecurity;
        this.store = store;
        this.metadataStore = metadataStore;
        this.certificateWriter = certificateWriter;
        this.pendingStore = pendingStore;
        this.messenger = messenger;
        this.context = context;
        this.logger = logger;
    }

    protected String getLogTag() {
        return getClass().getSimpleName();
    }

    protected Logger getLogger() {
        return this.logger;
    }

    protected CredentialStorage getStore() {
        return this.store;
    }

    public KeyStoreManager getDeviceSecurity() {
        return this.deviceSecurity;
    }

    /**
     * Returns true if the credential was already present (sync) or was newly installed. It returns
     * false when parsing fails, the metadata is null, storage is unusable (the certificate is
     * queued) or installation fails (also queued). The alias argument only names the certificate
     * in the parse-failure message; the credential itself is installed under meta.getAlias().
     */
    @Override
    public boolean installCertificate(String alias, byte[] certificateData, String certificateType, String keyPassword, String type) {
        boolean certificateInstalled = false;
        final Optional<CertificateMetadata> metadataOptional = parseMetadata(certificateData, keyPassword);

        if (checkParsed(alias, metadataOptional)) {
            CertificateMetadata meta = unwrapMetadata(metadataOptional);
            if (meta == null) {
                logger.warning("[BaseCertificateManager][addCertificate] No certificate metadata found");
            } else {
                // use certificate's conventional alias
                final String credentialAlias = meta.getAlias();

                // When storage is unusable, ensureStorageUsable has already queued the certificate
                // and requested an unlock, so a false result ends the call with false.
                if (ensureStorageUsable(certificateData, certificateType, keyPassword, meta)) {
                    if (syncInstalled(certificateData, keyPassword, meta, credentialAlias)) {
                        certificateInstalled = true;
                    } else {
                        // The detected type replaces the caller's type for this install attempt,
                        // but the pending record written on failure keeps the caller's original
                        // type.
                        String detectedType = CertificateUtils.detectType(certificateData, keyPassword);
                        String correctedType = correctCertType(certificateType, detectedType);
                        // cert is not installed
                        certificateInstalled = installCertificate(certificateData, correctedType, keyPassword, meta, credentialAlias);

                        // If the certificate was not installed, add it to pending for later installation
                        if (!certificateInstalled) {
                            storeSilently(certificateData, certificateType, keyPassword, CertificateUtils.getCommonName(meta.getIssuerDn()), meta.getSerialNumber());
                        }
                        // Runs after both outcomes; if the failed install just queued this
                        // certificate, the queue is not empty and onStorageCleared is not called.
                        finishPending();
                    }
                }
            }
        }
        return certificateInstalled;
    }

    /**
     * The pending entry is removed first, so a queued certificate that was never installed is
     * dropped even when no metadata row exists and the method returns false.
     */
    @Override
    public boolean deleteCertificate(String sender, String serialNumber) {
        boolean isCertDeleted = false;
        pendingStore.removePendingCert(sender, serialNumber);

        // Once the queue is empty, no unlock is needed any more, so any outstanding unlock request
        // is cancelled.
        if (pendingStore.listPendingCerts().isEmpty()) {
            deviceSecurity.cancelUnlockAction();
            onStorageCleared();
        }
        try {
            CertificateMetadata certificate = metadataStore.findCertificate(sender, serialNumber);
            if (certificate == null) {
                logger.warningFormat("[cert][%s][deleteCertificate] Nothing to delete cert[%s]", getLogTag(), serialNumber);
            } else if (store.setCredentialEnabled(certificate.getAlias(), false) | store.setCredentialEnabled(certificate.getAlias(), true)) {
                logger.infoFormat("[cert][%s][deleteCertificate] Certificate deleted [%s]",
                        getLogTag(), serialNumber);
                metadataStore.deleteCertificateRow(certificate);
                isCertDeleted = true;
            } else {
                logger.errorFormat("[cert][%s][deleteCertificate] Failed to delete certificate [%s]", getLogTag(), certificate.getAlias());
            }
        } catch (Exception e) {
            // Any exception leaves the result false; if it is thrown before deleteCertificateRow,
            // the metadata row stays.
            logger.error(String.format("[cert][%s][deleteCertificate] General error in deleting CERT", getLogTag()), e);
        }
        return isCertDeleted;
    }

    @Override
    public List<CertificateMetadata> getCertificates() {
        return metadataStore.getCertificates();
    }

    private String correctCertType(String certificateType, String detectedType) {
        if (!detectedType.equals(certificateType)) {
            certificateType = detectedType;
            logger.warningFormat("[cert][%s][addCertificate] Corrected Certificate type to %s", getLogTag(), certificateType);
        }
        return certificateType;
    }

    private void finishPending() {
        if (pendingStore.listPendingCerts().isEmpty()) {
            onStorageCleared();
        }
    }

    /**
     * A true result from deleteCredential(alias) is taken to mean the credential is already
     * installed. The metadata is then registered if it is missing, and the subclass is told of the
     * sync without a second install.
     */
    private boolean syncInstalled(byte[] certificateData, String keyPassword, CertificateMetadata meta, String alias) {
        boolean certificateInstalled = false;
        if (store.deleteCredential(alias)) {
            certificateInstalled = true;
            logger.warningFormat("[cert][%s][addCertificate] Certificate already installed, performing CERT sync ..",
                    getLogTag());

            registerCertificate(meta, certificateData, keyPassword);
            onCertificateSynced();
        }
        return certificateInstalled;
    }

    @Nullable
    private CertificateMetadata unwrapMetadata(@NotNull Optional<CertificateMetadata> metadataOptional) {
        return metadataOptional.orNull();
    }

    /**
     * Storage counts as usable only in the USABLE state; any other state queues the certificate
     * silently and returns false.
     */
    private boolean ensureStorageUsable(byte[] certificateData, String certificateType, String keyPassword, CertificateMetadata meta) {
        boolean storageUsable = true;
        KeyStoreState state = deviceSecurity.getState();
        if (state != KeyStoreState.USABLE) {
            storageUsable = false;
            logger.warningFormat("[cert][%s][addCertificate] Certificate storage is unusable. State[%s]",
                    getLogTag(), state);
            storeSilently(certificateData, certificateType, keyPassword, CertificateUtils.getCommonName(meta.getIssuerDn()), meta.getSerialNumber());
        }
        return storageUsable;
    }

    /**
     * The user-facing error text wraps the caller's name in braces after the "unknown" string,
     * because no metadata exists to name the certificate.
     */
    private boolean checkParsed(String certificateName, Optional<CertificateMetadata> metadataOptional) {
        boolean checkOk = true;
        if (!metadataOptional.isPresent()) {
            checkOk = false;
            logger.warningFormat("[%s][addCertificate] Cannot read X509 certificate from raw data, probably it is CERT, \nconstructed alias from CERT name as %s", getLogTag(), certificateName);
            messenger.sendMessage(DsMessage.createLeveledBusMessage(context.getString(StringResourceIds.certificate_install_fail, context.getString(StringResourceIds.unknown) + " {" + certificateName + "}"),
                    EventType.DEVICE_ERROR, MessageLevel.ERROR));
        }

        return checkOk;
    }

    /**
     * Looks up the row by issuer common name and serial number and writes the row and stored copy
     * only when none exists, so repeated syncs add no duplicate rows.
     */
    private void registerCertificate(CertificateMetadata metadata, byte[] certificateData, String keyPassword) {
        String commonName = CertificateUtils.getCommonName(metadata.getIssuerDn());
        CertificateMetadata existingCert = metadataStore.findCertificate(commonName, metadata.getSerialNumber());

        if (existingCert == null) {
            metadataStore.insertCertificate(metadata);
            certificateWriter.store(metadata, certificateData, keyPassword);
        }
    }

    /**
     * Protected so subclasses can change how metadata is read from the bytes.
     */
    protected Optional<CertificateMetadata> parseMetadata(byte[] certificateData, String keyPassword) {
        Optional<CertificateMetadata> metadataOptional;
        metadataOptional = CertificateUtils.parseMetadata(certificateData, keyPassword);
        return metadataOptional;
    }

    /**
     * The metadata row and stored copy are written only after the credential store accepts the
     * install; success then triggers a device-info send.
     */
    protected boolean installCertificate(byte[] certificateData, String certificateType, String keyPassword, CertificateMetadata meta, String credentialAlias) {
        boolean certificateInstalled;
        if (store.installCredential(credentialAlias, certificateData, certificateType, keyPassword)) {
            metadataStore.insertCertificate(meta);
            certificateWriter.store(meta, certificateData, keyPassword);

            notifyInstalled();
            certificateInstalled = true;
        } else {
            certificateInstalled = false;
        }
        return certificateInstalled;
    }

    private void notifyInstalled() {
        logger.warning("[BaseCertificateManager][notifySuccessfulInstallation] Sending device info");
        messenger.sendMessage(ServiceCommand.SEND_DEVICEINFO.asMessage());
    }

    /**
     * Drains the pending queue once the key store is usable, or asks for an unlock when it is not
     * and entries are waiting.
     */
    protected void installPendingCertificates() {
        List<PendingCertificate> pendingCerts = pendingStore.listPendingCerts();
        // When hasPendingCerts() is false, the queue is cleared and any unlock request cancelled
        // without installing anything.
        if (!pendingStore.hasPendingCerts()) {
            logger.warningFormat("[%s] Cancelled pending CERTs as policy is disabled!", getLogTag());
            pendingStore.clearPendingCerts();
            deviceSecurity.cancelUnlockAction();
        } else {
            KeyStoreState ksState = deviceSecurity.getState();
            if (ksState == KeyStoreState.USABLE) {
                deviceSecurity.cancelUnlockAction();
                if (!pendingCerts.isEmpty()) {
                    logger.debugFormat("[%s] Installing pending CERTs, count=%s", getLogTag(), pendingCerts.size());
                    for (PendingCertificate pendingCert : pendingCerts) {
                        String alias = CertificateUtils.buildId(CertificateUtils.getCommonName(pendingCert.getIssuerDn()), pendingCert.getSerialNumber());
                        // Each failed install can queue the certificate again through
                        // storeSilently. The clear after the loop still empties the queue,
                        // whatever each install returned.
                        if (!installCertificate(alias, pendingCert.getCertificateData(), pendingCert.getCertificateType(), pendingCert.getKeyPassword(), pendingCert.getInstallType())) {
                            logger.errorFormat("[%s][addCertificate] Failed to install certificate with alias '%s'", getLogTag(), pendingCert.getAlias());
                            messenger.sendMessage(DsMessage.createLeveledBusMessage(context.getString(StringResourceIds.certificate_install_fail, pendingCert.getAlias()), EventType.DEVICE_ERROR, MessageLevel.ERROR));
                        }
                    }
                    pendingStore.clearPendingCerts();
                    logger.warningFormat("[%s] Cleared pending CERTs ..", getLogTag());
                }
            } else if (!pendingCerts.isEmpty()) {
                logger.warningFormat("[%s] Cannot install pending CERTs, storage status=%s", getLogTag(), ksState);
                logger.debugFormat("[%s] Requesting storage unlock ..", getLogTag());
                deviceSecurity.unlock(false);
            }
        }
    }

    /**
     * Entries are deduplicated by issuer name and serial number. The unlock request runs whenever
     * the store is not usable, even if the entry was already queued.
     */
    protected void addPendingInstall(byte[] certificateData, String certificateType, String keyPassword, String issuerDn, String serialNumber, String alias, @Nullable byte[] privateKey, @Nullable byte[] certificateChain, String installType) {
        if (pendingStore.findPendingCert(issuerDn, serialNumber) == null) {
            logger.infoFormat("[%s][addForPendingInstall] Storing cert '%s-%s' for later installation", getLogTag(), issuerDn, serialNumber);
            pendingStore.addPendingCert(issuerDn, serialNumber, certificateData, certificateType, keyPassword, alias, privateKey, certificateChain, installType);
        } else {
            logger.infoFormat("[BaseCertificateManager][addForPendingInstall] Certificate '%s-%s' is already in pending storage", issuerDn, serialNumber);
        }
        KeyStoreState ksState = deviceSecurity.getState();
        if (ksState != KeyStoreState.USABLE) {
            logger.warningFormat("[%s][addForPendingInstall] Requesting credential storage to be unlocked!", getLogTag());
            deviceSecurity.unlock(false);
        }
    }

    private void storeSilently(byte[] certificateData, String certificateType, String keyPassword, String commonName, String serialNumber) {
        // The common name is passed as the issuer key. The alias is built from that name and the
        // serial number, there is no private key or chain, and the install type is "silent".
        addPendingInstall(certificateData, certificateType, keyPassword, commonName, serialNumber, CertificateUtils.buildId(commonName, serialNumber), null, null, "silent");
    }

    /**
     * Reacts to the three listed topics, but calls onCredentialChanged only when the key store
     * reports usable.
     */
    @Subscribe(targets = {
            @MessageTarget(topic = "net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET"),
            @MessageTarget(topic = "net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT"),
            @MessageTarget(topic = "net.quaritor.mobicontrol.cert.CREDENTIAL_PASSWORD_SET")
    })
    public void onMessageReceived(Message2 message) {
        getLogger().debugFormat("[%s][receive] Got message: %s", getLogTag(), message);
        if (getDeviceSecurity().isUsable()) {
            onCredentialChanged();
        }
    }

    /**
     * Called after an already present credential has been registered by syncInstalled.
     */
    protected abstract void onCertificateSynced();

    /**
     * Called from deleteCertificate and after an install attempt, whenever the pending queue is
     * empty.
     */
    protected abstract void onStorageCleared();

    protected abstract void onCredentialChanged();

}

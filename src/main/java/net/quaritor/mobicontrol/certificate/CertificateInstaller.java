/*
 * Installs and removes device certificates as a bus-subscribed singleton, extending the base
 * certificate manager with a VPN keystore step, deferred installs and a fallback delete. The
 * public install entry parses metadata and corrects the type. It then installs directly, queues a
 * pending certificate while the keystore is unusable, or, for non-silent PKCS12 bundles with a
 * private key, installs the CA chain and queues the bundle for an interactive step. Queuing adds
 * one INSTALL_CERTIFICATE pending action whose message returns to onInstallCertificateEvent. That
 * handler runs on the executor and unlocks the keystore, drains the pending list or clears the
 * action. Credential changes also drive finishPending, and post-startup events trigger a
 * certificate sync.
 */
package net.quaritor.mobicontrol.certificate;

import android.app.enterprise.CertificateInfo;
import android.app.enterprise.EnterpriseVpnPolicy;
import android.content.Context;
import android.os.Build;

import com.google.common.base.Optional;

import java.nio.ByteBuffer;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.device.AndroidVersion;
import net.quaritor.mobicontrol.device.security.KeyStoreManager;
import net.quaritor.mobicontrol.device.security.KeyStoreState;
import net.quaritor.mobicontrol.dsmessage.DsMessage;
import net.quaritor.mobicontrol.dsmessage.MessageLevel;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingAction2;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.resources2.StringResourceIds;

import org.jetbrains.annotations.Nullable;

@SubscriberMarker
@Singleton
public class CertificateInstaller extends BaseCertificateManager{
	
	private final DeviceAdministrationManager deviceAdministrationManager;
	
	private final CertificateDatabase certificateStore;

    private final CertificateStorage credentialStore;

    /**
     * Holds certificates whose install was deferred; finishPending and onInstallCertificateEvent
     * read and prune it.
     */
    final PendingCertificateStore certificateList;

    /**
     * onCertificateInstalled adds an INSTALL_CERTIFICATE action here only when none exists yet.
     */
    final PendingActionManager pendingActions;

    /**
     * Runs the install-event and credential-change work as submitted tasks instead of inside the
     * subscriber call.
     */
    private final ExecutorService executor;

    private final CertificateStorageSync certificateSync;

	private final EnterpriseVpnPolicy vpnPolicy;

	private final MessageBus messageSender;
    /**
     * Used to read localized strings and to start the interactive install activity.
     */
    private final Context context6;

	@Inject
	public CertificateInstaller(final CredentialStorage credentialStorage,final KeyStoreManager keyStoreManager, final EnterpriseVpnPolicy vpnPolicy,
								DeviceAdministrationManager deviceAdministrationManager, CertificateDatabase certificateStore, 
								CertificateStorage credentialStore, final CertificateStorageSync certificateSync,
	                            PendingCertificateStore certificateList, PendingActionManager pendingActions, ExecutorService executor,
                                MessageBus messageSender, Context context, Logger logger) {

		// The base class receives the same certificate database, storage and pending list objects,
		// and this class keeps its own references to them for its overrides.
		super(keyStoreManager,credentialStorage,certificateStore,credentialStore, certificateList, 
					messageSender, context, logger);
		
		this.deviceAdministrationManager = deviceAdministrationManager;
		this.certificateStore = certificateStore;
		this.credentialStore = credentialStore;
        this.certificateList = certificateList;
        this.pendingActions = pendingActions;
        this.executor = executor;
		this.certificateSync = certificateSync;
		this.vpnPolicy = vpnPolicy;
		this.messageSender = messageSender;
        this.context6 = context;
	}

    /**
     * Syncs certificate storage after startup when device admin is active.
     */
    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void onPostStartup(Message2 message) {
        // Sync is skipped while device administration is inactive, and this handler does not retry
        // it.
        if (deviceAdministrationManager.isAdminActive()) {
            certificateSync.sync();
        }
    }

    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.cert.INSTALL_CERTIFICATE"))
    public void onInstallCertificateEvent(Message2 message) throws MessageDeliveryException
    {
        executor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                // An empty pending list means the prompt is stale, so the list is cleared and
                // onStorageCleared deletes every INSTALL_CERTIFICATE action.
                if (!certificateList.hasPendingCerts())
                {
                    certificateList.clearPendingCerts();
                    onStorageCleared();
                }
                else if (!getDeviceSecurity().isUsable())
                {
                    // With certificates pending but an unusable keystore, only an unlock is
                    // requested; the certificates stay queued until a later event, such as
                    // onCredentialChanged, calls finishPending.
                    getDeviceSecurity().unlock(false);
                }
                else
                {
                    finishPending();
                }
            }
        });
    }

    /**
     * Installs each queued certificate that is non-interactive or has no chain, plus at most one
     * interactive certificate with a chain: the last such entry in list order. Example: for
     * pending A (non-interactive), B and C (both interactive with chains), A is removed and
     * installed, B stays queued untouched, and C goes to the activity-based install without being
     * removed here.
     */
    final void finishPending()
    {
        List<PendingCertificate> certificates = certificateList.listPendingCerts();
        PendingCertificate newestPending = null;
        for (PendingCertificate current : certificates)
        {
            if (!current.isInteractive() || !current.hasChain())
            {
                // Removal comes before the install because the install path can call
                // addPendingInstall for the same issuer and serial, and a later removal would
                // target that new entry.
                certificateList.removePendingCert(current.getIssuerDn(), current.getSerialNumber());
                // Uses the public five-argument installCertificate, passing the alias as the
                // filename argument; its boolean result is ignored.
                installCertificate(current.getAlias(), current.getCertificateData(), current.getCertificateType(), current.getKeyPassword(), current.getInstallType());
            }
            else
            {
                newestPending = current;
            }
        }
        if (newestPending != null)
        {
            installCertificate(newestPending);
        }
    }

    /**
     * Returns true on every path, so a skipped install looks the same to a caller as a started
     * one.
     */
    private boolean installCertificate(PendingCertificate cert)
    {
        Logger logger=this.getLogger();
        final KeyStoreState oldState = this.getDeviceSecurity().getState();

        // An unusable keystore only logs the state and leaves the certificate queued.
        if (oldState != KeyStoreState.USABLE)
        {
            logger.warningFormat("[cert][%s][addCertificate] Certificate storage is unusable. State[%s]", this.getLogTag(), oldState);
        }
        else
        {
            String certAlias = cert.getAlias();
            // A successful delete under the alias is treated as an already installed certificate,
            // and a storage sync runs instead of the install activity.
            if (this.getStore().deleteCredential(certAlias))
            {
               logger.warningFormat("[cert][%s][addCertificate] Certificate already installed, performing CERT sync ..", this.getLogTag());
                this.onCertificateSynced();
            }
            else
            {
                // The install is handed to an activity with the alias and key password, and the
                // certificate remains in the pending list.
                CertificateKeyPair.startInstallActivity(this.context6, logger, certAlias, cert.getKeyPassword());
            }
        }
        return true;
    }

	@Override
	protected void onCertificateSynced() {
		// Runs whenever an install finds its alias already present.
		this.certificateSync.sync();
	}
	
	/**
	 * Adds a step before the base install: PKCS12 data is placed in the anyconnect VPN keystore
	 * unless an identical encoding is already there.
	 */
	@Override
	protected boolean installCertificate(byte[] data, String certType, String keyPassword, CertificateMetadata metadata, String alias)
	{
        Logger logger=this.getLogger();
		// The comparison is case-sensitive, so only the exact string PKCS12 triggers the VPN step.
		if (certType.equals("PKCS12"))
		{
			// Check if the cert is already installed into the VPN keystore.
			CertificateInfo certInfo = findClientCertificate(data);

			// If the cert wasn't found, try to install it.
			if (certInfo == null)
			{
				// A failed VPN install is only logged; the base install below still runs and
				// decides the return value.
				if (vpnPolicy.installClientCertificate("anyconnect", data, keyPassword))
				{
					logger.debugFormat("[%s] Installed CERT with alias {%s} into the AnyConnect VPN keystore", this.getClass().getSimpleName(), alias);
				}
				else
				{
					logger.errorFormat("[%s] Failed to install CERT with alias {%s} into the AnyConnect VPN keystore", this.getClass().getSimpleName(), alias);
				}
			}
		}

		// Do regular installation with the parent class.
		return super.installCertificate(data, certType, keyPassword, metadata, alias);
	}

	/**
	 * Returns the encoded certificate bytes, or an empty array when encoding fails, so such an
	 * entry matches only empty certData.
	 */
	private byte[] getCertificateData(CertificateInfo certificateInfo)
	{
		try
		{
			Certificate certificate = certificateInfo.getCertificate();
			return certificate.getEncoded();
		}
		catch (CertificateEncodingException e)
		{
			return new byte[0];
		}
	}

	private CertificateInfo findClientCertificate(byte[] certData)
	{
		// A null list from the policy is handled like an empty one.
		List<CertificateInfo> certificateInfoList = vpnPolicy.getClientCertificates("anyconnect");

		if (certificateInfoList != null)
		{
			for (CertificateInfo certificateInfo : certificateInfoList)
			{
				// Byte-for-byte comparison, and the first match is returned.
				if (Arrays.equals(getCertificateData(certificateInfo), certData))
				{
					return certificateInfo;
				}
			}
		}

		return null;
	}

	/**
	 * Queues the certificate, then makes sure an INSTALL_CERTIFICATE pending action exists whose
	 * message is routed back to onInstallCertificateEvent.
	 */
	protected void onCertificateInstalled(byte[] data, String certType, String keyPassword,
			String issuer, String serial, String alias, @Nullable byte[] privateKey, 
			@Nullable byte[] publicKey,String installType)
	{
        addPendingInstall(data, certType, keyPassword, issuer, serial, alias, privateKey, publicKey, installType);

        List<PendingAction> actions = pendingActions.getActionsByType(PendingAction2.INSTALL_CERTIFICATE);
        // Only the first queued certificate creates an action; later ones reuse it, so one entry
        // covers any number of pending certificates.
        if (actions.isEmpty()) {
            String title=this.context6.getString(StringResourceIds.pending_certificate_installation_label);
            String description=this.context6.getString(StringResourceIds.pending_certificate_installation_detail);
            pendingActions.addAction(new PendingAction(PendingAction2.INSTALL_CERTIFICATE, title,description,
                    Message2.forDestination("net.quaritor.mobicontrol.cert.INSTALL_CERTIFICATE")));
        }
    }
	
	/**
	 * Installs only the CA certificates of the chain and skips the others. Every element is cast
	 * to X509Certificate, so a chain holding another certificate type throws ClassCastException.
	 */
	public void installCertificateChain(Certificate[] certificateChain,String rootAlias)
    {
		for(Certificate element: certificateChain)
		{
			X509Certificate curCert=(X509Certificate)element;
			boolean isAuthority=CertificateUtils.isCertificateAuthority(curCert);
			if(isAuthority)
			{
				try
				{
					// Every CA in the chain shares rootAlias, with CACERT_ as the type prefix and
					// an empty password.
					this.store.installCredential(rootAlias, curCert.getEncoded(), "CACERT_", "");
				}
				catch(CertificateEncodingException e)
				{
                    // An encoding failure skips that certificate, and the loop goes on with the
                    // next one.
                    this.getLogger().error("[%s][installCertificateChain] error :",e);
				}
			}

		}
    }
	@Override
    protected void onStorageCleared()
    {
        // Removes the install prompt once nothing remains pending.
        pendingActions.deleteActionsByType(PendingAction2.INSTALL_CERTIFICATE);
    }
	
	@Override
	public boolean installCertificate(String filename, byte[] data, String certificateType,String password,String installType)
	{
        Logger logger=this.getLogger();
		Optional<CertificateMetadata> metadataOpt = CertificateUtils.parseMetadata(data, password);

		if(!metadataOpt.isPresent()){
            logger.errorFormat("[cert][%s][addCertificate] Cannot convert data into cert object fileName[%s]", this.getLogTag(), filename);
            // Without metadata there is no alias, so the failure message names the file by
            // filename.
            messageSender.send(DsMessage.createLeveledBusMessage(this.context6.getString(
                    StringResourceIds.certificate_install_fail, this.context6.getString(StringResourceIds.unknown) + " {" + filename + "}"),
                    EventType.DEVICE_ERROR, MessageLevel.ERROR));
			return false;
		}

		CertificateMetadata metadata = metadataOpt.get();
		String alias = metadata.getAlias();
		
		// As in the pending path, a successful delete under the alias counts as already installed
		// and ends the call with a sync.
		if (this.store.deleteCredential(alias))
        {
            logger.warningFormat("[cert][%s][addCertificate] Certificate already installed, performing CERT sync ..", this.getLogTag());
            this.onCertificateSynced();
            return true;
        }
		
		String type = CertificateUtils.detectType(data, password);
        // The detected type wins, and this comparison is case-sensitive. Example: a caller passes
        // another type but detectType returns PKCS12, so a warning is logged and the PKCS12 branch
        // below can be taken.
        if (!type.equals(certificateType))
        {
        	logger.warningFormat("[cert][%s][addCertificate] Corrected Certificate type to %s", this.getLogTag(), type);
        }
        else
        {
            type = certificateType;
        }
        
        boolean lockDevice = false;
        final KeyStoreManager deviceSecurity = this.getDeviceSecurity();
        final KeyStoreState oldState = deviceSecurity.getState();
        // An unusable keystore only sets lockDevice, and that flag is consulted only when the
        // PKCS12 interactive branch is not taken.
        if (oldState != KeyStoreState.USABLE)
        {
        	logger.warningFormat("[cert][%s][addCertificate] Certificate storage is unusable. State[%s]", this.getLogTag(), oldState);
        	lockDevice = true;
        }
        
        // A null installType does not equal silent, so PKCS12 data with no install type follows
        // the interactive branch.
        if (!"silent".equalsIgnoreCase(installType) && type.equalsIgnoreCase("PKCS12"))
        {
            try
            {
                // A parse failure lands in the catch below, and a bundle without a private key
                // also falls through. In both cases the method returns true without installing or
                // queuing anything.
                CertificateKeyPair pair = new CertificateKeyPair(logger, ByteBuffer.wrap(data), password);
                if (pair.hasPrivateKey())
                {
                    // Key-pair bundles need Ice Cream Sandwich or later; below that, a
                    // FEATURE_NOT_SUPPORTED event is sent instead.
                    if (Build.VERSION.SDK_INT < AndroidVersion.ICE_CREAM_SANDWICH.getVersion())
                    {
                        logger.errorFormat("[ImportCertificateCommand][execute] feature is not supported for [%s]", metadata.getSerialNumber());
                        messageSender.send(DsMessage.createLeveledBusMessage("", EventType.FEATURE_NOT_SUPPORTED, MessageLevel.ERROR));
                        return false;
                    }
                    
                    String issuer = CertificateUtils.getCommonName(metadata.getIssuerDn());
                    String serial = metadata.getSerialNumber();
                    // CA certificates from the bundle are installed at once, and
                    // onCertificateInstalled queues the bundle itself for the interactive step.
                    installCertificateChain(pair.getCertificateChain(),alias);
                    onCertificateInstalled(data, type, password, issuer, serial, alias,pair.getPublicKeyEncoded(), pair.getPrivateKeyEncoded(), installType);
                    return true;
                }
            }
            catch (CertificateException e)
            {
                logger.error("Exception", e);
            }
        }
		else if (lockDevice)
        {
            // Queued without key bytes; finishPending picks it up once an event finds the keystore
            // usable.
            this.addPendingInstall(data, type, password, CertificateUtils.getCommonName(metadata.getIssuerDn()), metadata.getSerialNumber(), alias, null, null, installType);
        }
        else
        {
            // Goes through this class's override, so PKCS12 data also reaches the VPN keystore;
            // its result is ignored and true is returned.
            this.installCertificate(data, type, password, metadata,alias);
        }
	
		return true;
	}

    /**
     * This method either delegates to the parent implementation or, if the parent fails,
     * removes the certificate found in the certificate database.
     */
    @Override
    public boolean deleteCertificate(String issuerDn, String serialNumber)
    {
        if (!super.deleteCertificate(issuerDn, serialNumber))
        {
            // Fallback: the database row is removed only if the private overload's
            // reinstall-and-delete succeeds, and a missing row yields false.
            CertificateMetadata certificate = certificateStore.findCertificate(issuerDn, serialNumber);
            if (certificate != null && deleteCertificate(certificate, issuerDn, serialNumber))
            {
                certificateStore.deleteCertificateRow(certificate);
            }
            else
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Reinstalls the stored data under a sanitized alias, then retries the base delete. Missing
     * data or password returns true, which lets the caller delete the database row.
     */
    private boolean deleteCertificate(CertificateMetadata fromCredentialStorage, String issuerDn, String serialNumber)
    {
        getLogger().warningFormat("[%s][deleteCertificate] : delete certificate in dirty way ...", this.getClass());
        byte[] data = credentialStore.getData(fromCredentialStorage);
        if (data == null)
        {
            getLogger().warning("[%s][deleteCertificate] : data is null. nothing to delete");
            return true;
        }
        
        // The value returned by getType serves as the password for type detection and reinstall.
        String password = credentialStore.getType(fromCredentialStorage);
        if (password == null)
        {
            getLogger().warning("[%s][deleteCertificate] : password is null. nothing to delete");
            return true;
        }
        String type = CertificateUtils.detectType(data, password);
        String sanitizedAlias = CertificateKeyPair.sanitizeAlias(fromCredentialStorage.getAlias());
        // Mutates the metadata object passed in, so the same object carries the sanitized alias
        // when deleteCertificateRow runs.
        fromCredentialStorage.setAlias(sanitizedAlias);
        // Calls the base install directly, skipping this class's VPN step; its result is ignored,
        // and the delete below decides the outcome.
        super.installCertificate(data, type, password, fromCredentialStorage, sanitizedAlias);
        return super.deleteCertificate(issuerDn, serialNumber);
    }

    @Override
    protected void onCredentialChanged()
    {
        // On the executor, the storage-unlock prompt is removed first and then the queued
        // certificates are retried.
        executor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                pendingActions.deleteActionsByType(PendingAction2.CREDENTIAL_STORAGE_UNLOCK);
                finishPending();
            }
        });
    }
}

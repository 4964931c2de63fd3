/*
 * Installs the certificates queued in PendingCertificateStore one at a time through the system
 * KeyChain installer. onCreate clears pending unlock actions, shows a spinner and calls
 * processIntents, which launches an install for the first pending certificate. When
 * onActivityResult reports success, the certificate is recorded in CertificateDatabase and
 * CertificateStorage, removed from the queue, and processIntents runs again until the queue is
 * empty. A certificate with a chain takes two requests: a private-key install, then a
 * certificate-only install. The per-certificate fields are set when a request starts and read when
 * its result comes back, so only one certificate can be in progress at a time.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.security.KeyChain;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.certificate.CertificateDatabase;
import net.quaritor.mobicontrol.certificate.CertificateMetadata;
import net.quaritor.mobicontrol.certificate.CertificateOrigin;
import net.quaritor.mobicontrol.certificate.CertificateStorage;
import net.quaritor.mobicontrol.certificate.CertificateUtils;
import net.quaritor.mobicontrol.certificate.PendingCertificate;
import net.quaritor.mobicontrol.certificate.PendingCertificateStore;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingAction2;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.ui.dialog.SafeProgressDialog;

import org.jetbrains.annotations.Nullable;

/**
 * Generic Android Certificate Installer
 */
public class GenericAndroidCertInstallerActivity extends Activity {
    private static final String EXTRA_PUBLIC_KEY = "KEY";
    private static final String EXTRA_PRIVATE_KEY = "PKEY";
    private static final int CERT_INSTALL = 1;
    private static final int CERT_INSTALL_PRIV_KEY = 2;
    private static final int CERT_INSTALL_NO_PASSWORD = 3;
    /**
     * Static, so it counts onCreate calls across all instances in the process; it is used only to
     * tell log lines apart.
     */
    private static int instanceId;
    @Inject
    PendingCertificateStore pendingCertificateStore;
    @Inject
    CertificateDatabase dbStorage;
    @Inject
    CertificateStorage dataStorage;
    /**
     * The fields from alias through password describe the certificate currently in progress. They
     * are set in createCertInstallIntent and read in onCertificateImportFinished and
     * onActivityResult.
     */
    private String alias;
    private byte[] rawData;
    @Nullable
    private byte[] userCertData;
    private Certificate userCert;
    private String issuerDn;
    private String serial;
    private String password;
    @Inject
    private Logger logger;
    private SafeProgressDialog dialog;
    @Inject
    private PendingActionManager pendingActionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInjector().injectMembers(this);

        instanceId++;

        Intent callingIntent = getIntent();
        logger.debug("[cert][GenericAndroidCertInstallerActivity][onCreate]" + instanceId + getAlias(callingIntent));

        // With no extras, the activity finishes without touching the pending store or the pending
        // actions.
        if (getIntent().getExtras() == null) {
            logger.debug("[cert][GenericAndroidCertInstallerActivity][onCreate] No parameters supplied" + instanceId);
            finish();
        } else {
            pendingActionManager.deleteActionsByType(PendingAction2.CREDENTIAL_STORAGE_UNLOCK);
            showProgressDialog();
            // onCreate runs on the UI thread, and runOnUiThread runs the task at once on that
            // thread, so processIntents runs before onCreate returns.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    processIntents();
                }
            });
        }
    }

    private void showProgressDialog() {
        // Dismisses any earlier spinner before replacing the reference, so no dialog is left
        // showing without a reference.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new SafeProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(StringResourceIds.processing));
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
        // If a certificate with a chain is still queued when the activity is destroyed, an
        // INSTALL_CERTIFICATE pending action is queued so the install can be triggered again.
        if (getCertWithPrivateKey() != null) {
            PendingAction action = new PendingAction(PendingAction2.INSTALL_CERTIFICATE,
                    getString(StringResourceIds.pending_certificate_installation_label),
                    getString(StringResourceIds.pending_certificate_installation_detail),
                    Message2.create("net.quaritor.mobicontrol.cert.INSTALL_CERTIFICATE"));
            pendingActionManager.addAction(action);
        }

        logger.debug("[cert][GenericAndroidCertInstallerActivity][onCreate]finish" + instanceId);
    }

    final void processIntents() {
        List<PendingCertificate> pendingCerts = pendingCertificateStore.listPendingCerts();

        // This is also where the loop ends: after the last successful import, the queue is empty,
        // so the actions are cleaned and the activity closes.
        if (pendingCerts.isEmpty()) {
            cleanActions();
            finish();
        } else {
            // process certs one by one
            createCertInstallIntent(pendingCerts.get(0));

            logger.debug("[cert][GenericAndroidCertInstallerActivity][onCreate]sent" + instanceId);
        }
    }

    /**
     * Returns the first queued certificate that has a chain, or null when there is none, which is
     * the default value given to Iterables.find.
     */
    private PendingCertificate getCertWithPrivateKey() {
        return Iterables.find(pendingCertificateStore.listPendingCerts(), new Predicate<PendingCertificate>() {
            @Override
            public boolean apply(PendingCertificate cert) {
                return cert.hasChain();
            }
        }, null);
    }

    /**
     * Stores the metadata with MANAGED origin and the raw bytes with their password. It then
     * removes the entry by issuer DN and serial, which is what lets the next processIntents pick a
     * different certificate.
     */
    final void onCertificateImportFinished() {
        CertificateMetadata certificateMetadata =
                new CertificateMetadata(alias, (X509Certificate) userCert, CertificateOrigin.MANAGED);
        dbStorage.insertCertificate(certificateMetadata);
        dataStorage.store(certificateMetadata, rawData, password);
        pendingCertificateStore.removePendingCert(issuerDn, serial);
    }

    private void installPrivateKey(String alias, byte[] certData, byte[] keyData) {
        // A NoSuchMethodError or ActivityNotFoundException is only logged; no request is started,
        // so onActivityResult is not called for this step.
        try {
            Intent installIntent = KeyChain.createInstallIntent();
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            Bundle extras = new Bundle();

            installIntent.putExtra(KeyChain.EXTRA_NAME, alias);
            // Both arrays must be present for either to be attached; otherwise the intent carries
            // only the alias.
            if (certData != null && keyData != null) {
                extras.putByteArray(EXTRA_PRIVATE_KEY, certData);
                extras.putByteArray(EXTRA_PUBLIC_KEY, keyData);
            }
            installIntent.putExtras(extras);
            startActivityForResult(installIntent, CERT_INSTALL_PRIV_KEY);
        } catch (NoSuchMethodError e) {
            logger.error("[GenericAndroidCertInstallerActivity][installPrivateKey]", e);
        } catch (ActivityNotFoundException e) {
            logger.error("[GenericAndroidCertInstallerActivity][installPrivateKey]", e);
        }

    }

    /**
     * Second step of the chain path: it repeats the install request with the certificate's DER
     * encoding, when encoding succeeded, under its result code, whose OK result counts as success.
     */
    private void installNoPasswordIntent(String alias, byte[] userCertData) {
        try {
            Intent installIntent = KeyChain.createInstallIntent();
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            installIntent.putExtra(KeyChain.EXTRA_NAME, alias);
            if (userCertData != null) {
                installIntent.putExtra(KeyChain.EXTRA_CERTIFICATE, userCertData);
            }

            startActivityForResult(installIntent, CERT_INSTALL_NO_PASSWORD);
        } catch (NoSuchMethodError e) {
            logger.error("[GenericAndroidCertInstallerActivity][installNoPasswordIntent]", e);
        } catch (ActivityNotFoundException e) {
            logger.error("[GenericAndroidCertInstallerActivity][installNoPasswordIntent]", e);
        }
    }

    private static String getAlias(Intent callingIntent) {
        return callingIntent.getStringExtra("alias");
    }

    private void createCertInstallIntent(PendingCertificate cert) {
        alias = cert.getAlias();

        rawData = cert.getCertificateData();
        // The certificate is decoded with the key password. getEncoded failing leaves userCertData
        // null, which later selects the PKCS#12 branch or omits the certificate extra.
        userCert = CertificateUtils.decodeCertificate(rawData, cert.getKeyPassword());
        try {
            userCertData = userCert.getEncoded();
        } catch (CertificateEncodingException e) {
            userCertData = null;
        }

        boolean isCertAndKey = cert.hasChain();

        issuerDn = cert.getIssuerDn();
        serial = cert.getSerialNumber();
        password = cert.getKeyPassword();

        if (isCertAndKey) {
            byte[] certData = cert.getChainData();
            byte[] publicKey = cert.getPrivateKeyData();

            installPrivateKey(alias, certData, publicKey);
        } else {
            Intent installIntent = KeyChain.createInstallIntent();

            installIntent.putExtra(KeyChain.EXTRA_NAME, alias);

            // For example, a certificate that re-encodes to valid DER is sent as
            // EXTRA_CERTIFICATE; otherwise the original bytes are sent as EXTRA_PKCS12.
            if (userCertData != null && CertificateUtils.isValidCertificate(userCertData)) {
                installIntent.putExtra(KeyChain.EXTRA_CERTIFICATE, userCertData);
            } else {
                installIntent.putExtra(KeyChain.EXTRA_PKCS12, rawData);
            }

            startActivityForResult(installIntent, CERT_INSTALL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from a plain install or from the chain path's second step counts as
        // success and moves on to the next queued certificate.
        if (((requestCode == CERT_INSTALL) || (requestCode == CERT_INSTALL_NO_PASSWORD)) && (resultCode == Activity.RESULT_OK)) {
            logger.debug("[cert][GenericAndroidCertInstallerActivity][onActivityResult] Installed certificate" + instanceId);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCertificateImportFinished();
                    processIntents();
                }
            });
        } else if (requestCode == CERT_INSTALL_PRIV_KEY) {
            // Any result of the private-key step, OK or not, leads to the certificate-only request
            // for the same alias.
            installNoPasswordIntent(alias, userCertData);
        } else {
            logger.errorFormat("[cert][GenericAndroidCertInstallerActivity][onActivityResult] Failed to install certificate " +
                    instanceId + " [%s]", alias);
            // If certificates are still queued, the activity only finishes, leaving the queue and
            // actions as they are. Only when the queue is already empty are the pending state and
            // both action types cleared.
            if (pendingCertificateStore.hasPendingCerts()) {
                finish();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pendingCertificateStore.clearPendingCerts();
                        cleanActions();
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Removes both pending-action types this activity deals with, the install reminder and the
     * credential-storage unlock.
     */
    final void cleanActions() {
        pendingActionManager.deleteActionsByType(PendingAction2.INSTALL_CERTIFICATE);
        pendingActionManager.deleteActionsByType(PendingAction2.CREDENTIAL_STORAGE_UNLOCK);
    }
}

/*
 * Handles the answer from the App Catalog trust dialog. On yes, the certificate's DER encoding is
 * turned into a string by StringUtils.encodeBytes, handed to RootCertificateManager, and then the
 * download message is sent. A no answer leaves everything unchanged.
 */
package net.quaritor.ssl;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;

/**
 * if User trusts the cert from App Catalog then the cert will be stored
 * in Cert store and App Catalog download action will be published.
 *
 */
public class AppCatalogTrustDialogActionListener implements TrustDialogActionListener {

    private final RootCertificateManager rootCertificateManager;
    private final MessageBus messageBus;
    private final Logger logger;

    public AppCatalogTrustDialogActionListener(@NotNull final RootCertificateManager rootCertificateManager, @NotNull final MessageBus messageBus,
                                               @NotNull final Logger logger) {
        this.rootCertificateManager = rootCertificateManager;
        this.messageBus = messageBus;
        this.logger = logger;
    }

    @Override
    public void onClickYes(@NotNull final X509Certificate pendingCertificate) {
        // The store call comes before the download message, so the certificate is already handed
        // over when the download is requested.
        rootCertificateManager.storeAppCatalogUserTrustedCert(StringUtils.encodeBytes(getEncodedCert(pendingCertificate)));
        messageBus.sendMessage("net.quaritor.mobicontrol.appcatalog.APP_CATALOG_DOWNLOAD");
    }

    @Override
    public void onClickNo() {
    }

    private byte[] getEncodedCert(@NotNull final X509Certificate pendingCert) {
        // If encoding fails, the error is logged and this empty array is returned, and onClickYes
        // still stores and sends with it.
        byte[] certBytes = new byte[0];
        try {
            certBytes = pendingCert.getEncoded();
        } catch (CertificateEncodingException e) {
            logger.error("[TrustDialogManager][getEncodedCert]Error occured", e);
        }
        return certBytes;
    }
}

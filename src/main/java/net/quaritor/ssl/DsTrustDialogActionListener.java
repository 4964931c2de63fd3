/*
 * Reacts to the deployment server trust dialog. Accepting stores the encoded certificate through
 * the root certificate manager and then sends a silent connect command on the message bus.
 * Declining sends an unenroll command followed by a settings required command.
 */
package net.quaritor.ssl;

import com.google.inject.Inject;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.servicecontroller.ServiceCommand;
import net.quaritor.mobicontrol.util.StringUtils;

public class DsTrustDialogActionListener implements TrustDialogActionListener {
    private final RootCertificateManager rootCertificateManager;
    private final MessageBus messageBus;
    private final Logger logger;

    @Inject
    public DsTrustDialogActionListener(RootCertificateManager rootCertificateManager, MessageBus messageBus, Logger logger) {
        this.rootCertificateManager = rootCertificateManager;
        this.messageBus = messageBus;
        this.logger = logger;
    }

    @Override
    public void onClickYes(X509Certificate cert) {
        // The certificate is stored before the connect command goes out.
        rootCertificateManager.storeDsUserTrustedCert(StringUtils.encodeBytes(getEncodedCert(cert)));
        messageBus.sendMessage(ServiceCommand.CONNECT_SILENT.asMessage());
    }

    @Override
    public void onClickNo() {
        messageBus.sendMessage(ServiceCommand.UNENROLL_AGENT.asMessage());
        messageBus.sendMessage(ServiceCommand.SETTINGS_REQUIRED.asMessage());
    }

    private byte[] getEncodedCert(X509Certificate cert) {
        byte[] encodedCert;

        try {
            encodedCert = cert.getEncoded();
        } catch (CertificateEncodingException e) {
            // On encoding failure an empty array is passed on for storing and the error is logged.
            encodedCert = new byte[]{};
            logger.error("[TrustDialogManager][getEncodedCert]Error occured", e);
        }

        return encodedCert;
    }
}

/*
 * Front for certificate operations. Install, delete and list calls go straight to the injected
 * provider and return its results. On an agent wipe message it deletes every certificate whose
 * origin is MANAGED, ignoring each deletion's result, and then clears certificate storage.
 */
package net.quaritor.mobicontrol.certificate;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;

import org.jetbrains.annotations.NotNull;

@SubscriberMarker
public class CertificateManager {
    private final CertificateProvider provider;
    private final CertificateStorage storage;

    @Inject
    public CertificateManager(@NotNull final CertificateProvider certificateProvider, @NotNull final CertificateStorage certificateStorage) {
        provider = certificateProvider;
        storage = certificateStorage;
    }

    public boolean installCertificate(String fileName, byte[] certificateData, String certificateType, String password, String installType) {
        return provider.installCertificate(fileName, certificateData, certificateType, password, installType);
    }

    public boolean deleteCertificate(String issuerCounteryCode, String serialNumber) {
        return provider.deleteCertificate(issuerCounteryCode, serialNumber);
    }

    public List<CertificateMetadata> getCertificates() {
        return provider.getCertificates();
    }

    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.agentWipe"))
    public void wipeManagedCertificates() {
        // The list is fetched once before any deletion, so deletions made inside the loop do not
        // change what it walks over.
        for (CertificateMetadata certificate: provider.getCertificates()) {
            // Only managed certificates are deleted
            if (certificate.getOrigin() == CertificateOrigin.MANAGED) {
                provider.deleteCertificate(certificate.getIssuerDn(), certificate.getSerialNumber());
            }
        }
        // Clearing runs last and happens whether or not the deletions above returned true.
        storage.clear();
    }
}

/*
 * Lists the certificates installed through the device SecurityPolicy as metadata entries with
 * NATIVE origin. It returns an empty list when the agent is not an active device administrator or
 * when the policy call throws SecurityException. A single shared instance is used.
 */
package net.quaritor.mobicontrol.certificate;

import android.app.enterprise.CertificateInfo;
import android.app.enterprise.SecurityPolicy;

import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Preconditions2;
import net.quaritor.mobicontrol.bf.collect.FluentList;
import net.quaritor.mobicontrol.util.functional.function.Transformer;

@Singleton
public class SamsungCertMetadata implements CertificateSource {
    private final Logger logger;
    private final SecurityPolicy securityPolicy;
    private final DeviceAdministrationManager adminManager;

    @Inject
    public SamsungCertMetadata(
            SecurityPolicy securityPolicy,
            DeviceAdministrationManager adminManager,
            Logger logger) {
        this.logger = logger;

        // Only the two policy dependencies are null-checked; the logger is stored unchecked before
        // these checks run.
        Preconditions2.checkNotNull(securityPolicy,
                "securityPolicy parameter can't be null.");

        Preconditions2.checkNotNull(adminManager,
                "adminManager parameter can't be null.");

        this.securityPolicy = securityPolicy;
        this.adminManager = adminManager;
    }

    @Override
    public List<CertificateMetadata> getCertificates() {
        logger.debug("[SamsungDeviceCertMetadata][getCertificates] Fetching installed CERTs");
        List<CertificateMetadata> metadataList;
        // The policy is not queried at all without an active administrator; an empty list is
        // returned instead.
        if(!adminManager.isAdminActive()) {
            logger.warning("[SamsungDeviceCertMetadata][getCertificates] Failed fetching CERTS as agent is not device admin");
            metadataList = Collections.emptyList();
        } else {
            try {
                metadataList = FluentList.fromCollection(securityPolicy.getInstalledCertificates())
                                         .map(new Transformer<CertificateMetadata, CertificateInfo>() {
                                             @Override
                                             public CertificateMetadata transform(CertificateInfo info) {
                                                 final X509Certificate certificate = (X509Certificate) info.getCertificate();
                                                 // The alias is sanitizeAlias(buildId(subject common
                                                 // name, serial string)). It is built from the
                                                 // subject DN, whereas BaseCertificateManager keys
                                                 // its pending and metadata lookups on the issuer DN.
                                                 return new CertificateMetadata(CertificateKeyPair.sanitizeAlias(
                                                         CertificateUtils.buildId(
                                                                 CertificateUtils.getCommonName(certificate.getSubjectDN().getName()),
                                                                 CertificateUtils.serialToString(certificate.getSerialNumber())
                                                         )),
                                                         certificate,
                                                         CertificateOrigin.NATIVE);
                                             }
                                         }).toUnmodifiableList();
            } catch (SecurityException e) {
                logger.warning("[SamsungDeviceCertMetadata][getCertificates] Security exception " + e.getMessage());
                metadataList = Collections.emptyList();
            }
        }

        return metadataList;
    }
}

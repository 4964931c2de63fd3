package net.quaritor.mobicontrol.certificate;

import java.util.List;

/**
 * Interface to provide list of certificate metadata.
 */
public interface CertificateSource {
    /**
     * Certificates currently known to some store.
     */
    List<CertificateMetadata> getCertificates();
}

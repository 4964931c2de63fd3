/*
 * Keeps raw certificate bytes and their type keyed by parsed metadata. Both lookups may return
 * null, and clear empties the store.
 */
package net.quaritor.mobicontrol.certificate;

import org.jetbrains.annotations.Nullable;

public interface CertificateStorage {
    void clear();
    
    void store(CertificateMetadata parsedCertificate, byte[] rawCertificate, String type);
    @Nullable
    byte[] getData(CertificateMetadata certificateMetadata);
    @Nullable
    String getType(CertificateMetadata certificateMetadata);
}

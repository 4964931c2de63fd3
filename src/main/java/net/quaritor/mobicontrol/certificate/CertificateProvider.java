/*
 * Contract for listing certificates, for deleting one by issuer and serial number, and for
 * installing one from raw bytes, with delete and install returning a boolean.
 */
package net.quaritor.mobicontrol.certificate;

import java.util.List;

interface CertificateProvider {
    List<CertificateMetadata> getCertificates();
    boolean deleteCertificate(String issuer, String serialNumber);
    boolean installCertificate(String fileName, byte[] certificateData, String certificateType, String password, String installType);
}

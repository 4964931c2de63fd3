/*
 * Brings the certificate database in line with the injected certificate source. Certificates the
 * source has but the database lacks are inserted, and database rows the source no longer lists are
 * deleted. Both lists are read once before any change, so the removal pass compares against the
 * database's contents as they were before the insertions.
 */
package net.quaritor.mobicontrol.certificate;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.mobicontrol.logging.Logger;

@Singleton
public final class CertificateStorageSync {
    private final CertificateSource source;
    private final CertificateDatabase database;
    private final Logger logger;

    @Inject
    public CertificateStorageSync(final CertificateSource source, final CertificateDatabase database, final Logger logger) {
        this.source = source;
        this.database = database;
        this.logger = logger;
    }

    public void sync() {
        final List<CertificateMetadata> mcCertificates = database.getCertificates();
        final List<CertificateMetadata> nativeCertificates = source.getCertificates();

        for (final CertificateMetadata nativeCert : nativeCertificates) {
            // contains relies on CertificateMetadata.equals, which compares the serial number and
            // the set of issuer common names, not the alias, dates or origin.
            if (!mcCertificates.contains(nativeCert)) {
                database.insertCertificate(nativeCert);
                logger.debugFormat("[CertificateStorageSync][sync] Adding native cert: %s, sn: %S", nativeCert.getIssuerDn(), nativeCert.getSerialNumber());
            }
        }

        for (final CertificateMetadata mcCertificate : mcCertificates) {
            // A row counts as gone when no source certificate with the same serial number and
            // issuer CN set exists.
            if (!nativeCertificates.contains(mcCertificate)) {
                database.deleteCertificateRow(mcCertificate);
                logger.debugFormat("[CertificateStorageSync][sync] Removing cert: %s, sn: %S", mcCertificate.getIssuerDn(), mcCertificate.getSerialNumber());
            }
        }
    }
}

/*
 * Stores certificate metadata rows. On top of the inherited certificate list it adds cursor
 * queries, lookup by issuer and serial number, per-hash value lookup, insertion, single-row
 * deletion and clearing.
 */
package net.quaritor.mobicontrol.certificate;

import android.database.Cursor;

import org.jetbrains.annotations.Nullable;

public interface CertificateDatabase extends CertificateSource {
    @Nullable
    Cursor queryCertificates(String[] projection, String selection, String[] selectionArgs, String sortOrde);

    @Nullable
    CertificateMetadata findCertificate(String issuer, String serialNumber);

    void clear();

    @Nullable
    String getCertificateValue(String hashString, String name);

    void insertCertificate(CertificateMetadata metadata);

    void deleteCertificateRow(CertificateMetadata certificate);
}

/*
 * Keeps certificate inventory rows in one SQL table, identified for updates and deletes by issuer
 * DN plus serial number, with the certificate content and a password column held in the same row.
 * insertCertificate writes the metadata columns, and store later fills content and password on the
 * row with the same issuer and serial, so store changes nothing unless that row already exists.
 * Reads go through readCertificate, which maps a cursor row to CertificateMetadata. Each query
 * method except queryCertificates closes its cursor before returning.
 */
package net.quaritor.mobicontrol.certificate;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.database.DatabaseProvider;
import net.quaritor.mobicontrol.util.Preconditions2;

import org.jetbrains.annotations.Nullable;

/**
 * Database for keeping certificate metadata inventory, certificate content and password.
 */
@Singleton
public class CertificateDatabase2 implements CertificateStorage, CertificateDatabase {

    /**
     * Selection used by deleteCertificateRow, store, getData and getType; its arguments come from
     * issuerSerialArgs in issuer, then serial, order.
     */
    @Legacy
    static final String WHERE_ISSUER_SERIAL = CertificateTable.COLUMN_ISSUER + " = ? AND "
            + CertificateTable.COLUMN_SERIAL + " = ?";

    /**
     * Metadata projection without content and pass; readCertificate needs every column listed
     * here.
     */
    @Legacy
    static final String[] CERT_COLUMNS = {
            CertificateTable.COLUMN_ALIAS, CertificateTable.COLUMN_SUBJECT,
            CertificateTable.COLUMN_ISSUER, CertificateTable.COLUMN_NOT_AFTER,
            CertificateTable.COLUMN_NOT_BEFORE, CertificateTable.COLUMN_SERIAL,
            CertificateTable.COLUMN_ORIGIN
    };

    private static final String[] PASSWORD_COLUMNS = {CertificateTable.COLUMN_PASS};

    private static final String[] CONTENT_COLUMNS = {CertificateTable.COLUMN_CONTENT};

    private final DatabaseProvider databaseHelper;

    @Inject
    public CertificateDatabase2(final DatabaseProvider databaseHelper) {
        Preconditions2.checkNotNull(databaseHelper, "databaseHelper parameter can't be null.");

        this.databaseHelper = databaseHelper;
    }

    /**
     * Reads certificate from database.
     *
     * @param cursor cursor
     * @return certificate
     */
    public static CertificateMetadata readCertificate(final Cursor cursor) {
        // Columns are looked up by name, so the cursor must contain all of CERT_COLUMNS. Dates are
        // stored as epoch milliseconds and the origin as its int code, which
        // CertificateOrigin.fromInt maps back and which yields null for an unknown code.
        return new CertificateMetadata(
                cursor.getString(cursor.getColumnIndex(CertificateTable.COLUMN_ALIAS)),
                cursor.getString(cursor.getColumnIndex(CertificateTable.COLUMN_SERIAL)),
                cursor.getString(cursor.getColumnIndex(CertificateTable.COLUMN_SUBJECT)),
                cursor.getString(cursor.getColumnIndex(CertificateTable.COLUMN_ISSUER)),
                new Date(cursor.getLong(cursor.getColumnIndex(CertificateTable.COLUMN_NOT_BEFORE))),
                new Date(cursor.getLong(cursor.getColumnIndex(CertificateTable.COLUMN_NOT_AFTER))),
                CertificateOrigin.fromInt(cursor.getInt(cursor.getColumnIndex(CertificateTable.COLUMN_ORIGIN))));
    }

    @Override
    public void insertCertificate(final CertificateMetadata certificate) {
        // Only the metadata columns from toContentValues are written; content and password are set
        // separately by store.
        final ContentValues values = toContentValues(certificate);
        // Overwrite the row even if the certificate already exists
        databaseHelper.getDatabase().replace(CertificateTable.TABLE_NAME, null, values);
    }

    @Override
    public void deleteCertificateRow(final CertificateMetadata certificate) {
        // Deletes every row whose issuer and serial both equal the certificate's, compared as
        // exact strings.
        databaseHelper.getDatabase().delete(CertificateTable.TABLE_NAME, WHERE_ISSUER_SERIAL, issuerSerialArgs(certificate));
    }

    @Override
    @Nullable
    public CertificateMetadata findCertificate(final String issuerDn, final String serialNumber) {
        Cursor cursor = null;

        try {
            // The query filters on serial alone; issuerDn is consulted only when more than one row
            // shares that serial.
            cursor = databaseHelper.getDatabase().query(CertificateTable.TABLE_NAME, CERT_COLUMNS, CertificateTable.COLUMN_SERIAL + " = ?", new String[]{String.valueOf(serialNumber)}, null, null, null);

            if (cursor == null) {
                return null;
            }

            final int count = cursor.getCount();
            // A single row is returned without checking its issuer, so serial 0A with any issuer
            // argument returns the one 0A row.
            if (count == 0) {
                return null;
            } else if (count == 1) {
                return cursor.moveToNext() ? readCertificate(cursor) : null;
            }

            // Several rows share the serial: match the issuer, also in normalized form
            final boolean emptyDn = CertificateUtils.isEmptyDn(issuerDn);

            // Rows are tried in query order. The first row whose stored issuer equals the argument
            // wins, whether compared after normalizing the stored DN (skipped for an empty
            // argument DN) or as stored. If no row matches, null is returned after the loop.
            while (cursor.moveToNext()) {
                final String cursorDn = cursor.getString(cursor.getColumnIndex(CertificateTable.COLUMN_ISSUER));
                if ((!emptyDn && CertificateUtils.equalsDn(issuerDn, CertificateUtils.normalizeDn(cursorDn)))
                        || CertificateUtils.equalsDn(issuerDn, cursorDn)) {
                    return readCertificate(cursor);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    @Override
    public String getCertificateValue(final String encodedIssuerDn, final String serialNum) {
        // Returns the alias of the row chosen by findCertificate, or null when none is found.
        final CertificateMetadata certificate = findCertificate(encodedIssuerDn, serialNum);
        return certificate == null ? null : certificate.getAlias();
    }

    @Override
    @Nullable
    public Cursor queryCertificates(final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        // Projection, selection, arguments and sort order go straight to the table query; the
        // cursor is returned open and the caller must close it.
        return databaseHelper.getDatabase().query(CertificateTable.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public void clear() {
        // A null selection deletes all rows, including stored content and passwords.
        databaseHelper.getDatabase().delete(CertificateTable.TABLE_NAME, null, null);
    }

    @Override
    public List<CertificateMetadata> getCertificates() {
        final List<CertificateMetadata> certificates = new ArrayList<>();
        // Rows are ordered by alias; a null cursor yields an empty list, never null.
        final Cursor cursor = databaseHelper.getDatabase().query(CertificateTable.TABLE_NAME, CERT_COLUMNS, null, null, null, null, CertificateTable.COLUMN_ALIAS);
        if (cursor == null) {
            return certificates;
        }

        try {
            while (cursor.moveToNext()) {
                certificates.add(readCertificate(cursor));
            }
        } finally {
            cursor.close();
        }

        return certificates;
    }

    @Override
    public void store(final CertificateMetadata createdMetadata, final byte[] pkcs11, final String password) {
        // Only content and pass are written, leaving the metadata columns untouched; the pkcs11
        // bytes become the content blob.
        final ContentValues values = new ContentValues();
        values.put(CertificateTable.COLUMN_CONTENT, pkcs11);
        values.put(CertificateTable.COLUMN_PASS, password);

        databaseHelper.getDatabase().update(CertificateTable.TABLE_NAME, values, WHERE_ISSUER_SERIAL, issuerSerialArgs(createdMetadata));
    }

    private static String[] issuerSerialArgs(final CertificateMetadata certificateMetaData) {
        return new String[]{certificateMetaData.getIssuerDn(), certificateMetaData.getSerialNumber()};
    }

    @Nullable
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "PZLA_PREFER_ZERO_LENGTH_ARRAYS", justification = "Some API actually rely on null as certificate data as indicator of absent certificate")
    @Override
    public byte[] getData(final CertificateMetadata certificate) {
        Cursor cursor = null;

        try {
            // Returns the content blob of the first row matching issuer and serial; no row or a
            // null cursor gives null.
            cursor = databaseHelper.getDatabase().query(CertificateTable.TABLE_NAME, CONTENT_COLUMNS, WHERE_ISSUER_SERIAL, issuerSerialArgs(certificate), null, null, null, null);

            if (cursor == null) {
                return null;
            }

            if (cursor.moveToFirst()) {
                return cursor.getBlob(cursor.getColumnIndex(CertificateTable.COLUMN_CONTENT));
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    @Nullable
    @Override
    public String getType(final CertificateMetadata certificate) {
        Cursor cursor = null;

        try {
            // Returns the value of the pass column for the first row matching issuer and serial,
            // or null when there is no such row.
            cursor = databaseHelper.getDatabase().query(CertificateTable.TABLE_NAME, PASSWORD_COLUMNS, WHERE_ISSUER_SERIAL, issuerSerialArgs(certificate), null, null, null, null);

            if (cursor == null) {
                return null;
            }

            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex(CertificateTable.COLUMN_PASS));
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    @Legacy
    static ContentValues toContentValues(final CertificateMetadata certificate) {
        final ContentValues values = new ContentValues();
        values.put(CertificateTable.COLUMN_ALIAS, certificate.getAlias());
        values.put(CertificateTable.COLUMN_SUBJECT, certificate.getSubjectDn());
        values.put(CertificateTable.COLUMN_ISSUER, certificate.getIssuerDn());
        values.put(CertificateTable.COLUMN_SERIAL, certificate.getSerialNumber());
        values.put(CertificateTable.COLUMN_NOT_BEFORE, certificate.getNotBefore().getTime());
        values.put(CertificateTable.COLUMN_NOT_AFTER, certificate.getNotAfter().getTime());
        values.put(CertificateTable.COLUMN_ORIGIN, certificate.getOrigin().intValue());
        return values;
    }
}

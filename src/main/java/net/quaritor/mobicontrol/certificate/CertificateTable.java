/*
 * Holds the table and column names of the certificate inventory table used by the database class
 * for its queries, selections and content values. Each value must match the existing table,
 * because changing one changes what the code reads and writes.
 */
package net.quaritor.mobicontrol.certificate;

import net.quaritor.mobicontrol.annotation.Legacy;

@Legacy
final class CertificateTable {

    @Legacy
    static final String TABLE_NAME = "certificate_inventory";

    @Legacy
    static final String COLUMN_ALIAS = "alias";

    @Legacy
    static final String COLUMN_SUBJECT = "subject";

    @Legacy
    static final String COLUMN_ISSUER = "issuer";

    @Legacy
    static final String COLUMN_SERIAL = "serial";

    @Legacy
    static final String COLUMN_NOT_BEFORE = "not_before";

    @Legacy
    static final String COLUMN_NOT_AFTER = "not_after";

    @Legacy
    static final String COLUMN_ORIGIN = "origin";

    @Legacy
    static final String COLUMN_CONTENT = "content";

    @Legacy
    static final String COLUMN_PASS = "pass";
}

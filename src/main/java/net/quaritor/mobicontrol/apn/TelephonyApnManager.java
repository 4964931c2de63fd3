package net.quaritor.mobicontrol.apn;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Keeps APNs in the platform's carrier table (content://telephony/carriers). The row id of the
 * created APN is the id stored as MdmId and as mapping key; a default APN also becomes the
 * preferred one. Writing the table needs WRITE_APN_SETTINGS, which the platform grants to
 * system-signed agents only.
 */
public class TelephonyApnManager implements ApnManager {

    /**
     * Writing apn_id to this row makes that APN the preferred one.
     */
    static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    static final String PREFERRED_APN_ID = "apn_id";

    private final ContentResolver resolver;
    private final Logger logger;

    @Inject
    public TelephonyApnManager(final Context context, final Logger logger) {
        this.resolver = context.getContentResolver();
        this.logger = logger;
    }

    @Override
    public long createApn(final ApnSettings settings) throws ApnSettingsException {
        final ContentValues values = new ContentValues();
        values.put(Telephony.Carriers.NAME, settings.getDisplayName());
        values.put(Telephony.Carriers.APN, settings.getAccessPointName());
        values.put(Telephony.Carriers.MCC, settings.getCountryCode());
        values.put(Telephony.Carriers.MNC, settings.getNetworkCode());
        // NUMERIC is MCC followed by MNC, e.g. "310" + "260" gives "310260".
        values.put(Telephony.Carriers.NUMERIC, settings.getCountryCode() + settings.getNetworkCode());
        values.put(Telephony.Carriers.SERVER, settings.getServerAddress());
        values.put(Telephony.Carriers.PROXY, settings.getProxyServerAddress());
        values.put(Telephony.Carriers.PORT, String.valueOf(settings.getProxyPortNumber()));
        values.put(Telephony.Carriers.MMSC, settings.getMmsServerAddress());
        values.put(Telephony.Carriers.MMSPROXY, settings.getMmsProxyAddress());
        // The MMS port is written only when given. Otherwise the column is left to the provider's
        // default.
        if (settings.getMmsPortNumber() != null) {
            values.put(Telephony.Carriers.MMSPORT, String.valueOf(settings.getMmsPortNumber()));
        }
        values.put(Telephony.Carriers.TYPE, settings.getAccessPointType());
        values.put(Telephony.Carriers.AUTH_TYPE, settings.getAuthType());
        values.put(Telephony.Carriers.USER, settings.getUserName());
        values.put(Telephony.Carriers.PASSWORD, settings.getPassword());
        values.put(Telephony.Carriers.CURRENT, 1);

        final Uri row;
        try {
            // Provider errors, such as a SecurityException when WRITE_APN_SETTINGS is not held,
            // surface as ApnSettingsException.
            row = resolver.insert(Telephony.Carriers.CONTENT_URI, values);
        } catch (RuntimeException e) {
            throw new ApnSettingsException("Cannot create APN " + settings.getAccessPointName() + ": " + e);
        }
        // A null row means the provider refused the insert without throwing.
        if (row == null) {
            throw new ApnSettingsException("Cannot create APN " + settings.getAccessPointName());
        }

        // parseId reads the last path segment of the returned row uri, which is the new row id.
        final long id = ContentUris.parseId(row);
        logger.debugFormat("[TelephonyApnManager][createApn] created APN %s with id %d", settings.getAccessPointName(), id);

        // With no positive row id there is no row to point the preferred entry at, so it is
        // skipped.
        if (settings.isDefault() && (id > 0)) {
            final ContentValues preferred = new ContentValues();
            preferred.put(PREFERRED_APN_ID, id);
            // The number of updated rows is not checked.
            resolver.update(PREFERRED_APN_URI, preferred, null, null);
        }
        return id;
    }

    @Override
    public void deleteApn(final long id) {
        // Deleting a missing id removes 0 rows and is not treated as an error.
        final int count = resolver.delete(ContentUris.withAppendedId(Telephony.Carriers.CONTENT_URI, id), null, null);
        logger.debugFormat("[TelephonyApnManager][deleteApn] APN id %d, deleted rows %d", id, count);
    }

    @Override
    public boolean apnExists(final long id) {
        final Cursor cursor = resolver.query(ContentUris.withAppendedId(Telephony.Carriers.CONTENT_URI, id),
                new String[]{Telephony.Carriers._ID}, null, null, null);
        if (cursor == null) {
            return false;
        }
        try {
            // True only when the row exists. A null cursor also counts as not existing.
            return cursor.moveToFirst();
        } finally {
            // The cursor is closed even when moveToFirst throws.
            cursor.close();
        }
    }
}

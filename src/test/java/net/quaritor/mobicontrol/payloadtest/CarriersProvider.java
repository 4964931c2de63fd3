package net.quaritor.mobicontrol.payloadtest;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import java.util.LinkedHashMap;
import java.util.Map;

/** The telephony carriers table a device has (content://telephony/carriers), kept in memory for tests. */
public class CarriersProvider extends ContentProvider {

    /**
     * Rows keep their insertion order, which query returns them in.
     */
    public final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    /**
     * -1 until a preferapn update sets it.
     */
    public long preferred = -1;
    private long next = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * -1 when the last path segment is missing or not all digits, meaning the whole table.
     */
    private static long idOf(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? Long.parseLong(last) : -1;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
        long id = idOf(uri);
        for (Long key : rows.keySet()) {
            // A table URI lists every id. An id URI lists at most that one.
            if (id < 0 || key == id) {
                cursor.addRow(new Object[] {key});
            }
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // Ids start at 1 and are never reused.
        long id = next++;
        // Copied, so later changes to the caller's values do not alter the stored row.
        rows.put(id, new ContentValues(values));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        // Removes only by id. A table URI deletes nothing and returns 0.
        return rows.remove(idOf(uri)) != null ? 1 : 0;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Only the preferapn update is supported, and its values must hold apn_id.
        if (uri.getPath() != null && uri.getPath().endsWith("preferapn")) {
            preferred = values.getAsLong("apn_id");
            return 1;
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

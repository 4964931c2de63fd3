/*
 * Persists MessageEntryItem objects in the SQLite messages table through the injected
 * DatabaseProvider, mapping each item field to one column. All reads go through one query helper
 * that returns rows newest first and closes the cursor, while writes insert or replace by id.
 */
package net.quaritor.mobicontrol.messages;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.database.DatabaseProvider;
import net.quaritor.mobicontrol.ui.views.MessageEntryItem;
import net.quaritor.mobicontrol.util.Preconditions2;

import org.jetbrains.annotations.Nullable;

public class MessageStore {

    /**
     * Table and column names are package-visible constants so other code in the package can reuse
     * the same schema names.
     */
    @Legacy
    final static String TABLE_NAME     = "messages";
    @Legacy
    final static String COLUMN_ID      = "_id";
    @Legacy
    final static String COLUMN_TEXT    = "text";
    @Legacy
    final static String COLUMN_DATE    = "date";
    @Legacy
    final static String COLUMN_READ    = "read";
    @Legacy
    final static String COLUMN_TIMEOUT = "timeout";
    @Legacy
    final static String COLUMN_MSG_TYPE = "msg_type";

    private final DatabaseProvider databaseHelper;

    @Inject
    public MessageStore(final DatabaseProvider databaseHelper) {
        Preconditions2.checkNotNull(databaseHelper, "databaseHelper parameter can't be null.");

        this.databaseHelper = databaseHelper;
    }

    public void save(final MessageEntryItem item) {
        // The date is stored as epoch milliseconds and the read flag as 1 or 0, which is what
        // fromCursor decodes.
        ContentValues values = new ContentValues();
        values.put(COLUMN_TEXT, item.getText());
        values.put(COLUMN_DATE, item.getDate().getTime());
        values.put(COLUMN_READ, item.isRead() ? 1 : 0);
        values.put(COLUMN_TIMEOUT, item.getTimeout());
        values.put(COLUMN_MSG_TYPE, item.getType());

        // A null or empty id gets a new UUID written back onto the item, so callers can look the
        // item up after saving.
        if(TextUtils.isEmpty(item.getId())){
            item.setId(UUID.randomUUID().toString());
        }

        values.put(COLUMN_ID, item.getId());

        // replace performs INSERT OR REPLACE, so a row that conflicts with this one on a unique
        // column is overwritten rather than duplicated.
        databaseHelper.getDatabase().replace(TABLE_NAME, "", values);
    }

    public void deleteById(final String id) {
        // String.valueOf turns a null id into the text "null", so no row is matched unless one has
        // that id.
        databaseHelper.getDatabase().delete(TABLE_NAME, COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
    }

    public void deleteAll() {
        databaseHelper.getDatabase().delete(TABLE_NAME, null, null);
    }

    public List<MessageEntryItem> getAll() {
        return query(null, null);
    }

    private static MessageEntryItem fromCursor(final Cursor cursor) {
        String text = cursor.getString(cursor.getColumnIndex(COLUMN_TEXT));
        Date date = new Date(cursor.getLong(cursor.getColumnIndex(COLUMN_DATE)));
        // Any stored value other than 1 reads as unread.
        boolean read = cursor.getInt(cursor.getColumnIndex(COLUMN_READ)) == 1;
        int timeout = cursor.getInt(cursor.getColumnIndex(COLUMN_TIMEOUT));
        int type = cursor.getInt(cursor.getColumnIndex(COLUMN_MSG_TYPE));

        final MessageEntryItem item = new MessageEntryItem(text, date, read, timeout, type);
        item.setId(cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
        return item;
    }

    @Nullable
    public MessageEntryItem findById(final String id) {
        List<MessageEntryItem> messages = query(COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
        // If several rows share the id, the one with the newest date is returned.
        return  messages.isEmpty() ? null : messages.get(0);
    }

    public List<MessageEntryItem> getUnread() {
        // Selects rows saved with the read flag 0, newest first.
        return query(COLUMN_READ + " = '0'", null);
    }

    private List<MessageEntryItem> query(@Nullable final String selection, @Nullable final String[] selectionArgs){
        final SQLiteDatabase database = databaseHelper.getDatabase();
        final List<MessageEntryItem> messages = new ArrayList<>();
        // A null selection returns every row, and results are always sorted by date in descending
        // order.
        Cursor cursor = database.query(TABLE_NAME, null, selection, selectionArgs, null, null, "date DESC");
        if(cursor != null){
            try {
                while(cursor.moveToNext()){
                    messages.add(MessageStore.fromCursor(cursor));
                }
            } finally {
                cursor.close();
            }
        }

        return messages;
    }

}

/*
 * Persists server messages in the ds_message table while they cannot be sent. save stores each
 * message as a Base64-encoded bundle together with its creation time. loadAll returns the messages
 * oldest first and then deletes every row. Both methods synchronize on this instance, so a save
 * through the same store cannot land between loadAll's read and its delete.
 */
package net.quaritor.mobicontrol.dsmessage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.database.DatabaseProvider;
import net.quaritor.mobicontrol.util.BundleSerializer;

/**
 * Stores DS messages to persistent storage.
 */
public class DsMessageStore {
    public static final String MESSAGE_KEY = "message";

    private static final String TABLE_NAME = "ds_message";
    private static final String CREATE_TIME_COLUMN = "create_time";
    private static final String PAYLOAD_COLUMN = "payload";

    private final DatabaseProvider databaseHelper;
    private final Context context;

    @Inject
    public DsMessageStore(final DatabaseProvider databaseHelper, Context context) {
        this.databaseHelper = databaseHelper;
        this.context = context;
    }

    public synchronized void save(ServerMessage message) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(MESSAGE_KEY, message);

        ContentValues values = new ContentValues();
        values.put(CREATE_TIME_COLUMN, System.currentTimeMillis());
        values.put(PAYLOAD_COLUMN, BundleSerializer.toBase64(bundle));

        String nullColumnHack = "";
        databaseHelper.getDatabase().insert(TABLE_NAME, nullColumnHack, values);
    }

    public synchronized List<ServerMessage> loadAll() {
        Cursor cursor = databaseHelper.getDatabase().query(
                TABLE_NAME,
                null,
                null,
                null,
                null,
                null,
                CREATE_TIME_COLUMN);
        List<ServerMessage> messages = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                Optional<ServerMessage> message = readMessage(cursor);
                // Rows whose payload cannot be decoded, or whose bundle has no message, are
                // skipped. Because the whole table is cleared next, those rows are dropped for
                // good.
                if (message.isPresent()) {
                    messages.add(message.get());
                }
            }
        } finally {
            cursor.close();
        }
        deleteAll();
        return messages;
    }

    private void deleteAll() {
        databaseHelper.getDatabase().delete(
                TABLE_NAME,
                null,
                null);
    }

    private Optional<ServerMessage> readMessage(Cursor cursor) {
        String base64 = cursor.getString(cursor.getColumnIndex(PAYLOAD_COLUMN));
        Optional<Bundle> bundle = BundleSerializer.fromBase64(context, base64);
        if (bundle.isPresent()) {
            // The cast relies on save having put a ServerMessage under this key.
            return Optional.fromNullable((ServerMessage)bundle.get().getParcelable(MESSAGE_KEY));
        } else {
            return Optional.absent();
        }
    }

}

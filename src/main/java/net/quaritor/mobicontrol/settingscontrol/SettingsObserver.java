/*
 * Reports changed rows of a settings table to the message bus. loadLastConfig takes a snapshot of
 * the table as a name-to-value map. Each later onChange queries the table again, compares it with
 * the snapshot, sends one custom message per changed or new setting, and replaces the snapshot.
 * loadLastConfig must run before the first onChange, because the comparison reads the snapshot.
 */
package net.quaritor.mobicontrol.settingscontrol;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.dsmessage.DsMessage;

public class SettingsObserver extends ContentObserver {

    private final MessageBus messageBus;
    private final Uri contentUri;
    private final ContentResolver contentResolver;
    private final Logger logger;
    /**
     * Snapshot from the previous read, keyed by setting name and replaced on every comparison.
     */
    private Map<String, String> lastConfig;

    public SettingsObserver(ContentResolver contentResolver, Logger logger, MessageBus messageBus, Uri uri) {
        // With a null handler, the ContentResolver calls onChange directly on the thread that
        // delivers the notification.
        super(null);
        this.messageBus = messageBus;
        contentUri = uri;
        this.contentResolver = contentResolver;
        this.logger = logger;
    }

    void loadLastConfig() {
        setLastConfig(convertToList(getCurrentCursor()));
    }

    @Override
    public void onChange(boolean selfChange) {
        // The selfChange flag is ignored; every notification triggers a full re-query of the
        // table.
        Map<String, String> changedSettings = getChangedUris();
        for (Map.Entry<String, String> entry : changedSettings.entrySet()) {
            String info = "URI:" + contentUri.toString() +
                    " SETTING:" + entry.getKey() +
                    " VALUE:" + entry.getValue();
            logger.debug("[BaseObserver][onChange] item changed: " + info);
            messageBus.sendMessage(DsMessage.createInfoBusMessage(info, EventType.CUSTOM_MESSAGE));
        }
    }

    private void setLastConfig(Map<String, String> currentConfig) {
        lastConfig = currentConfig;
    }

    /**
     * Returns only the entries whose current value is non-null and differs from the snapshot.
     * Example: a snapshot of {a=1, b=2} and a table of {a=1, b=3, c=4} give {b=3, c=4}. A key
     * removed from the table is not reported.
     */
    private Map<String, String> getChangedUris() {
        Map<String, String> changedUris = new HashMap<>();
        Map<String, String> currentConfig = convertToList(getCurrentCursor());
        for (Map.Entry<String, String> e : currentConfig.entrySet()) {
            String pre = lastConfig.get(e.getKey());
            String current = e.getValue();

            if ((current != null) && (!current.equals(pre))) {
                changedUris.put(e.getKey(), e.getValue());
                logger.debug("adding " + e.getKey() + " " + e.getValue());
            }
        }
        // The snapshot is replaced even when nothing changed, so the next comparison is against
        // the latest read.
        setLastConfig(currentConfig);
        return changedUris;
    }

    /**
     * Each cursor row becomes one map entry, so a repeated name keeps the value from its last row.
     * The cursor is closed even if reading throws, and a null cursor yields an empty map.
     */
    private Map<String, String> convertToList(Cursor cursor) {
        Map<String, String> resultList = new HashMap<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    resultList.put(cursor.getString(cursor.getColumnIndex("name")),
                            cursor.getString(cursor.getColumnIndex("value")));
                }
            } finally {
                cursor.close();
            }
        }

        return resultList;
    }

    private Cursor getCurrentCursor() {
        String[] columns = {
                "name",
                "value"
        };

        Cursor cursor = contentResolver.query(contentUri, columns, null, null, null);
        logger.debug("[SettingsObserver][getCurrentCursor] size: " + cursor.getCount());
        return cursor;
    }
}

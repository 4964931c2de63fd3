/*
 * Persists collected records in the data_collection table and keeps each item and rule's history
 * bounded. A listener stores a record and then calls purgeOlderThan. That method compares the row
 * count for the item and rule with a size budget and, if the count is over, deletes the older half
 * of the stored time span. loadItems reads records back oldest first, and deleteBefore removes
 * rows up to an acknowledged time. Rows are stamped with clock.now() on insert, so every time
 * comparison uses that clock's values.
 */
package net.quaritor.mobicontrol.collector;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.inject.Inject;

import java.util.LinkedList;
import java.util.List;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.collector.impl.CollectedDataRecord;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.Clock;
import net.quaritor.mobicontrol.util.StreamUtils;
import net.quaritor.mobicontrol.database.DatabaseProvider;

import org.jetbrains.annotations.NotNull;

import static net.quaritor.mobicontrol.collector.DataCollectionSchema.COLUMN_COUNT;
import static net.quaritor.mobicontrol.collector.DataCollectionSchema.COLUMN_MAX_TIME;
import static net.quaritor.mobicontrol.collector.DataCollectionSchema.COLUMN_MIN_TIME;
import static net.quaritor.mobicontrol.collector.DataCollectionSchema.COL_CREATE_TIME;
import static net.quaritor.mobicontrol.collector.DataCollectionSchema.COL_ITEM_ID;
import static net.quaritor.mobicontrol.collector.DataCollectionSchema.COL_ITEM_TYPE;
import static net.quaritor.mobicontrol.collector.DataCollectionSchema.COL_PAYLOAD;
import static net.quaritor.mobicontrol.collector.DataCollectionSchema.COL_RULE_ID;
import static net.quaritor.mobicontrol.collector.DataCollectionSchema.PROJECTION;
import static net.quaritor.mobicontrol.collector.DataCollectionSchema.SELECT_BEFORE_TIME;
import static net.quaritor.mobicontrol.collector.DataCollectionSchema.SELECT_BY_ITEM_AND_RULE;
import static net.quaritor.mobicontrol.collector.DataCollectionSchema.TABLE_NAME;

public class CollectionStore {

    /**
     * Splits the span between the oldest and newest create_time. A divisor of 2 puts the cutoff at
     * the midpoint.
     */
    private static final long SPLIT_DIVISOR = 2L;

    private final Logger logger;
    private final DatabaseProvider database;
    private final Clock clock;

    @Inject
    public CollectionStore(final Logger logger, final DatabaseProvider database, final Clock clock) {
        this.logger = logger;
        this.database = database;
        this.clock = clock;
    }

    public synchronized void store(@NotNull final CollectedDataRecord data) {
        // Each call adds one row; the insert result is not checked.
        database.getDatabase().insert(TABLE_NAME, null, toContentValues(data));
    }

    private Cursor queryCounts(@NotNull final CollectedDataRecord data) {
        // Returns a single aggregate row holding the row count and the oldest and newest
        // create_time for the record's item and rule. Callers read it by the COLUMN_* indexes.
        return database.getDatabase().query(TABLE_NAME,
                new String[]{"count(*)", "min(" + COL_CREATE_TIME + ")", "max(" + COL_CREATE_TIME + ")"},
                SELECT_BY_ITEM_AND_RULE,
                new String[]{String.valueOf(data.getItemId()), String.valueOf(data.getRuleId())}, null, null, null
        );
    }

    public void clear() {
        // Deletes every row of every item and rule; the engine calls this on agent wipe.
        database.getDatabase().delete(TABLE_NAME, null, null);
    }

    /**
     * Deletes, without any size check, the rows older than the midpoint of this item and rule's
     * stored time span.
     */
    public void loadLatest(@NotNull final CollectedDataRecord data) {
        Cursor cursor = null;
        try {
            cursor = queryCounts(data);
            long min = 0;
            long max = 0;
            // If nothing is read, min and max stay 0 and the cutoff passed on is 0.
            if (cursor.moveToFirst()) {
                min = cursor.getLong(COLUMN_MIN_TIME);
                max = cursor.getLong(COLUMN_MAX_TIME);
            }

            deleteRange(data, min, max);
        } finally {
            StreamUtils.closeQuietly(cursor);
        }
    }

    public void purgeOlderThan(@NotNull final CollectedDataRecord data, final long sizeLimit) {
        Cursor cursor = null;
        try {
            cursor = queryCounts(data);
            long recordCount = 0;
            long min = 0;
            long max = 0;

            if (cursor.moveToFirst()) {
                recordCount = cursor.getLong(COLUMN_COUNT);
                min = cursor.getLong(COLUMN_MIN_TIME);
                max = cursor.getLong(COLUMN_MAX_TIME);
            }

            // Turns the budget into a row count using the newest record's data size. For example,
            // a 4096 limit with data of size 8 allows 512 rows; at 600 rows the older half of the
            // time span is deleted.
            final long sizeLimitByCount = sizeLimit / data.getData().size();
            if (recordCount > sizeLimitByCount) {
                deleteRange(data, min, max);
            }
        } finally {
            StreamUtils.closeQuietly(cursor);
        }
    }

    public synchronized List<CollectedDataRecord> loadItems(@NotNull final CollectedItem item) {
        // Rows are ordered by create_time ascending, oldest first.
        final Cursor cursor = database.getDatabase().query(TABLE_NAME, PROJECTION, SELECT_BY_ITEM_AND_RULE,
                new String[]{String.valueOf(item.getId()), String.valueOf(item.getRuleId())}, null, null, COL_CREATE_TIME, null);

        final List<CollectedDataRecord> records = new LinkedList<>();
        try {
            while (cursor.moveToNext()) {
                // An unknown stored type code makes fromId throw IllegalStateException and abort
                // the load. The finally block still closes the cursor.
                final CollectedItemType itemType = CollectedItemType.fromId(cursor.getInt(cursor.getColumnIndex(COL_ITEM_TYPE)));
                final byte[] payload = cursor.getBlob(cursor.getColumnIndex(COL_PAYLOAD));
                // Records are rebuilt with the caller's item id and rule id rather than the stored
                // columns.
                records.add(new CollectedDataRecord(item.getId(), item.getRuleId(), itemType, new BinaryBuffer(payload)));
            }
        } finally {
            StreamUtils.closeQuietly(cursor);
        }
        return records;
    }

    private void deleteRange(@NotNull final CollectedDataRecord data, final long minDate, final long maxDate) {
        deleteRange(data.getItemId(), data.getRuleId(), minDate, maxDate);
    }

    // Deletes the older half of the stored time range
    private void deleteRange(final int itemId, final int ruleId, final long minDate, final long maxDate) {
        // For example, min 1000 and max 3000 give 1000 + 2000 / 2 = 2000, using integer division.
        // Rows before 2000 are deleted; the row at 2000 and later rows remain.
        deleteBefore(itemId, ruleId, minDate + ((maxDate - minDate) / SPLIT_DIVISOR));
    }

    public synchronized void deleteBefore(final int itemId, final int ruleId, final long dateOfDeletion) {
        // Binds the item id, rule id and cutoff in the order of the placeholders in
        // SELECT_BEFORE_TIME. The comparison is strict, so a row stamped exactly at the cutoff
        // survives.
        final int rowsAffected = database.getDatabase().delete(TABLE_NAME, SELECT_BEFORE_TIME,
                new String[]{String.valueOf(itemId), String.valueOf(ruleId), String.valueOf(dateOfDeletion)});
        // Deleting nothing is not an error; it is only logged as a warning.
        if (rowsAffected == 0) {
            logger.warningFormat("[dc] There are no collected items for id[%d] ruleid[%d]", itemId, ruleId);
        }
    }

    private ContentValues toContentValues(final CollectedDataRecord data) {
        final ContentValues values = new ContentValues();
        // The creation time is taken when the row is written, not when the collector ran.
        values.put(COL_CREATE_TIME, clock.now());
        values.put(COL_ITEM_ID, data.getItemId());
        values.put(COL_ITEM_TYPE, data.getType().id());
        values.put(COL_RULE_ID, data.getRuleId());
        values.put(COL_PAYLOAD, data.getData().copyUsed());
        return values;
    }
}

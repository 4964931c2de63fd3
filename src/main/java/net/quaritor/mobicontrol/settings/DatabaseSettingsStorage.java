/*
 * Stores settings as name/value rows in one SQLite table, where a row's name is a section name, a
 * '.', and a key within that section. Single values are read and written by exact name; sections
 * are read and removed with LIKE patterns on the name prefix, and the rows returned are regrouped
 * into SettingsSection objects by the text before the first '.'. Every query cursor is closed in a
 * finally block, and each call fetches the database from the DatabaseProvider rather than holding
 * it.
 */
package net.quaritor.mobicontrol.settings;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quaritor.mobicontrol.database.DatabaseProvider;
import net.quaritor.mobicontrol.util.Preconditions2;

import org.jetbrains.annotations.NotNull;

/**
 * @see net.quaritor.mobicontrol.settings.SettingsStorage
 */
public class DatabaseSettingsStorage implements SettingsStorage {
    // The name pattern is passed as a bound argument of this clause.
    private static final String NAME_LIKE_CLAUSE = SettingsContract.COLUMN_NAME + " like ?";
    // One key by its exact name: LIKE would also take '_' and '%' in a key as wildcards and ignore case.
    private static final String NAME_EQUALS_CLAUSE = SettingsContract.COLUMN_NAME + "=?";

    private final DatabaseProvider databaseHelper;

    /**
     * Splits at the first '.': element 0 is the text before it, element 1 the text after it, so
     * "vpn.server" gives ["vpn", "server"] and "a.b.c" gives ["a", "b.c"]. A name with no '.' or
     * starting with one comes back whole with "" as element 1, e.g. ".x" gives [".x", ""].
     */
    private static String[] splitKey(final String fullKey) {
        final String sectionName;
        final String key;

        int pointIndex = fullKey.indexOf('.');
        if (pointIndex + 1 <= fullKey.length() && pointIndex > 0) {
            sectionName = fullKey.substring(pointIndex + 1);
            key = fullKey.substring(0, pointIndex);
        } else {
            sectionName = "";
            key = fullKey;
        }
        return new String[]{key, sectionName};
    }

    /**
     * Groups rows into sections keyed by the text before the first '.', creating a section the
     * first time that text is seen; a row named "vpn" lands in section "vpn" under the key "". A
     * null cursor yields an empty list, and list order follows the HashMap, not the table.
     */
    private static List<SettingsSection> readSections(Cursor queryResult) {
        Map<String, SettingsSection> sections = new HashMap<String, SettingsSection>();
        if (queryResult != null) {
            while (queryResult.moveToNext()) {
                String key = queryResult.getString(queryResult.getColumnIndex(SettingsContract.COLUMN_NAME));
                String value = queryResult.getString(queryResult.getColumnIndex(SettingsContract.COLUMN_VALUE));
                String[] splitKey = splitKey(key);

                SettingsSection section;
                if (sections.containsKey(splitKey[0])) {
                    section = sections.get(splitKey[0]);
                } else {
                    section = new SettingsSection(splitKey[0]);
                    sections.put(section.getName(), section);
                }

                section.putValue(splitKey.length > 1 ? splitKey[1] : "",
                        new SettingsValue(value));
            }
        }
        List<SettingsSection> result = new ArrayList<SettingsSection>(sections.size());
        result.addAll(sections.values());
        return Collections.unmodifiableList(result);
    }

    /**
     * Builds one section from rows already filtered by name; the given name is used as is, not
     * taken from the rows. Zero rows give an empty section.
     */
    private static SettingsSection readSection(final String sectionName, final Cursor fetchedSection) {
        final SettingsSection section = new SettingsSection(sectionName);

        if (fetchedSection.getCount() > 0) {
            for (fetchedSection.moveToFirst(); !fetchedSection.isAfterLast(); fetchedSection.moveToNext()) {
                final String value = fetchedSection.getString(fetchedSection.getColumnIndex(SettingsContract.COLUMN_NAME));
                final String[] pair = splitKey(value);
                // A row whose name has nothing after its first '.' fails this check rather than
                // being stored under an empty key.
                Preconditions2.checkNotEmpty(pair[1], "Invalid settings key: " + value);

                String columnValue = fetchedSection.getString(fetchedSection.getColumnIndex(SettingsContract.COLUMN_VALUE));
                section.putValue(pair[1], SettingsValue.fromString(columnValue));
            }
        }

        return section;
    }

    @Inject
    public DatabaseSettingsStorage(final DatabaseProvider databaseHelper) {
        Preconditions2.checkNotNull(databaseHelper, "databaseHelper parameter can't be null.");
        this.databaseHelper = databaseHelper;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails;
     * callers here ignore it.
     */
    private long insertValue(final String name, final String value) {
        Preconditions2.checkNotEmpty(name, "name can't be null or empty.");
        Preconditions2.checkNotNull((Object) name, "value can't be null or empty.");

        ContentValues values = new ContentValues();
        values.put(SettingsContract.COLUMN_NAME, name);
        values.put(SettingsContract.COLUMN_VALUE, value);

        return database().insert(SettingsContract.TABLE_NAME, null, values);
    }

    /**
     * Returns how many rows matched the exact name; saveSection relies on 0 meaning no row exists
     * yet.
     */
    private long updateValue(final String name, final String value) {
        Preconditions2.checkNotEmpty(name, "name can't be null or empty.");
        Preconditions2.checkNotNull((Object) name, "value can't be null or empty.");

        ContentValues values = new ContentValues();
        values.put(SettingsContract.COLUMN_NAME, name);
        values.put(SettingsContract.COLUMN_VALUE, value);

        final String[] whereArgs = exactNameArgs(name);

        return database()
                .update(SettingsContract.TABLE_NAME, values, NAME_EQUALS_CLAUSE, whereArgs);
    }

    /**
     * Exact-name lookup with DISTINCT; callers look only at getCount and the first row.
     */
    private Cursor querySettingsByName(final String key) {
        final String queryClause = SettingsContract.COLUMN_NAME + "=?";

        return database()
                .query(true, SettingsContract.TABLE_NAME,
                        SettingsContract.ALL_COLUMNS, queryClause, new String[]{key},
                        null, null, null, null);
    }

    private static String[] exactNameArgs(String name) {
        return new String[]{name};
    }

    /**
     * Builds the LIKE pattern for every key of a section: "vpn" becomes "vpn.%", matching
     * "vpn.server" but neither a bare "vpn" row nor "vpnx.a".
     */
    private static String[] prefixNameArgs(final String prefix) {
        return new String[]{prefix + ".%"};
    }

    private SQLiteDatabase database() {
        return databaseHelper.getDatabase();
    }

    @Override
    public boolean putValue(@NotNull final SettingsKey key, @NotNull final SettingsValue value) {
        // A value with no string is refused before any query, and the false result is the only
        // signal of that.
        if (value.isNull()) {
            return false;
        }

        Cursor cursor = null;

        try {
            cursor = querySettingsByName(key.toKeyString());
            // Read-then-write: an existing row with this exact name is updated, otherwise a new
            // one is inserted.
            if (cursor.getCount() > 0) {
                updateValue(key.toKeyString(), value.getString().get());
            } else {
                insertValue(key.toKeyString(), value.getString().get());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    @NotNull
    @Override
    public SettingsValue getValue(@NotNull final SettingsKey key) {
        Cursor cursor = null;
        try {
            cursor = querySettingsByName(key.toKeyString());
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                return new SettingsValue(cursor.getString(cursor.getColumnIndex(SettingsContract.COLUMN_VALUE)));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A missing key gives a value whose isNull is true rather than a null reference.
        return new SettingsValue(null);
    }

    @Override
    public void removeValue(@NotNull final SettingsKey key) {
        Preconditions2.checkNotNull(key, "key parameter can't be null.");

        final String[] whereArgs = exactNameArgs(key.toKeyString());
        database().delete(SettingsContract.TABLE_NAME, NAME_EQUALS_CLAUSE, whereArgs);
    }

    @NotNull
    @Override
    public SettingsSection getSection(final String name) {
        Cursor cursor = null;

        try {
            final String[] whereArgs = prefixNameArgs(name);
            cursor = database()
                    .query(true, SettingsContract.TABLE_NAME, SettingsContract.ALL_COLUMNS,
                            NAME_LIKE_CLAUSE, whereArgs, null, null, null, null);
            // readSection works on the open cursor, so it has to finish before the finally block
            // closes it.
            return readSection(name, cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public List<SettingsSection> getSections() {
        Cursor cursor = null;

        try {
            cursor = database().query(true, SettingsContract.TABLE_NAME, SettingsContract.ALL_COLUMNS,
                    null, null, null, null, null, null);
            return readSections(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The pattern "<prefix>%.%" matches any name that starts with the prefix and has a '.' later
     * on, so "vpn" picks up "vpn.a", "vpn_1.server" and "vpnx.b"; readSections then splits these
     * into their own sections.
     */
    private Cursor subSectionClause(final String prefix) {
        final String[] whereArgs = {prefix + "%.%"};
        return database().
                query(true, SettingsContract.TABLE_NAME,
                        SettingsContract.ALL_COLUMNS, NAME_LIKE_CLAUSE, whereArgs,
                        null, null, null, null);
    }

    @Override
    public List<SettingsSection> getSectionsByPrefix(final String prefix) {
        Cursor cursor = null;
        try {
            cursor = subSectionClause(prefix);
            return readSections(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void removeSection(final String name) {
        // Deletes only rows matching "<name>.%"; a row named exactly <name> stays.
        database().delete(SettingsContract.TABLE_NAME, NAME_LIKE_CLAUSE, prefixNameArgs(name));
    }

    /**
     * Updates keys that already exist and inserts the others; values without a string are
     * skipped.
     */
    @Override
    public void saveSection(final SettingsSection section) {
        final String sectionName = section.getName();

        Set<String> keys = section.getKeys();
        for (String key : keys) {
            Optional<String> rawValue = section.getValue(key).getString();
            if (rawValue.isPresent()) {
                // Row names are "<section>.<key>", and a null key is stored under the bare section
                // name, e.g. section "vpn" with key null writes row "vpn"; updateValue's row count
                // of 0 is what selects the insert.
                final String name = key != null ? sectionName + '.' + key : sectionName;
                if (updateValue(name, rawValue.get()) == 0) {
                    insertValue(name, rawValue.get());
                }
            }
        }
    }
}

/*
 * Presents an SQLiteDatabase that is already open as a DatabaseProvider, so
 * DatabaseSettingsStorage can run inside a schema upgrade. Opening and closing are left to whoever
 * supplied the database, and readable and writable access share the one instance. It reports no
 * path and no need to upgrade.
 */
package net.quaritor.mobicontrol.db.upgrade;

import android.database.sqlite.SQLiteDatabase;

import net.quaritor.mobicontrol.database.DatabaseProvider;

final class DatabaseHelperAdapter implements DatabaseProvider {
    private final SQLiteDatabase database;

    DatabaseHelperAdapter(SQLiteDatabase database) {
        this.database = database;
    }
    @Override
    public void open() {
    }

    @Override
    public void close() {
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return getDatabase();
    }

    @Override
    public String getPath() {
        return null;
    }

    @Override
    public boolean needsUpgrade() {
        return false;
    }
}

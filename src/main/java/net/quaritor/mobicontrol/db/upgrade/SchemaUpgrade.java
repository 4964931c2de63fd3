package net.quaritor.mobicontrol.db.upgrade;

import android.database.sqlite.SQLiteDatabase;

/**
 * Upgrades a database schema from one version to another.
 */
public interface SchemaUpgrade {
    /**
     * Upgrade the database schema.
     * @param from from schema version
     * @param to to schema version
     * @param db database instance
     */
    void upgrade(SQLiteDatabase db, int from, int to);
}

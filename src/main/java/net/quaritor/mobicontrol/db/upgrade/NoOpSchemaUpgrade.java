package net.quaritor.mobicontrol.db.upgrade;

import android.database.sqlite.SQLiteDatabase;

/**
 * Schema upgrade that changes nothing.
 */
public class NoOpSchemaUpgrade implements SchemaUpgrade {

    /**
     * Does nothing.
     * @param from from schema version
     * @param to to schema version
     * @param db database instance
     */
    @Override
    public void upgrade(SQLiteDatabase db, int from, int to) {
        // Do nothing
    }
}

/*
 * Names of the settings table and its three columns, used by DatabaseSettingsStorage for every
 * query; rows are read back by column name, so the order of ALL_COLUMNS is not relied on there.
 */
package net.quaritor.mobicontrol.settings;

/**
 * Database contract for application settings storage.
 */
public final class SettingsContract {


    private SettingsContract() {
    }

    public static final String TABLE_NAME = "settings";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_VALUE = "value";

    protected static final String[] ALL_COLUMNS = {
            COLUMN_ID, COLUMN_NAME, COLUMN_VALUE
    };
}

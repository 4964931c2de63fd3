package net.quaritor.mobicontrol.database;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseProvider {

	/**
	 * Assigns the handle returned by getDatabase; a later close clears it.
	 */
	void open();

	/**
	 * Gets the open database.
	 * 
	 * @return Sqlite database.
	 */
	SQLiteDatabase getDatabase();

	/**
	 * Gets the path.
	 * 
	 * @return the path
	 */
	String getPath();

	void close();

	/**
	 * Whether the database was opened from an older version.
	 */
	boolean needsUpgrade();

    /**
     * Unlike getDatabase, this does not need a prior open.
     */
    SQLiteDatabase getReadableDatabase();

}

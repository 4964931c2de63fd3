package com.obdator.engine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.HashMap;

/**
 * This is the class for all data layer operations on the definitions database
 * tables.
 */
class DefinitionsDatabase {

	/**
	 * SQLiteOpenHelper calls onUpgrade when this rises. onUpgrade does nothing, so a schema change
	 * needs code there.
	 */
	private static int DATABASE_VERSION = 1; // used for upgrading database
	// underlying database name
	private static final String DATABASE_NAME = "definitions.db";
	// underlying table name
	private static final String DEFINITIONS_TABLE_NAME = "definitions";
	// primary key column name
	private static final String _ID = "_ID";

	private static final String DEF_VERSION_NAME = "DEF_VERSION";
	private static final String DEF_ID_NAME = "DEF_ID";
	private static final String DEF_TYPE_NAME = "DEF_TYPE";
	private static final String CAT_ID_NAME = "CAT_ID";
	private static final String SPY_NAME = "SPY";
	private static final String SIGNATURE_NAME = "SIGNATURE";
	private static final String SIGNATURE_INDEX_NAME = "SIGNATURE_INDEX";
	private static final String CHECKSUM_TYPE_NAME = "CHECKSUM_TYPE";

	/**
	 * These indexes match the column order in createTables. Queries pass a null projection to get
	 * all columns, so the two must change together.
	 */
	private static final int ID_COL = 0;
	private static final int DEF_VERSION_COL = 1;
	private static final int DEF_ID_COL = 2;
	private static final int DEF_TYPE_COL = 3;
	private static final int CAT_ID_COL = 4;
	private static final int SPY_COL = 5;
	private static final int SIGNATURE_COL = 6;
	private static final int CHECKSUM_TYPE_COL = 7;

	private final DefinitionsDbHelper m_dbHelper;
	private DatabaseUtils.InsertHelper m_insertHelper;

	SQLiteDatabase m_db;

	/**
	 * ctor
	 * 
	 * @param context
	 */
	protected DefinitionsDatabase(Context context) {
		m_dbHelper = new DefinitionsDbHelper(this, context, DATABASE_NAME, null, DATABASE_VERSION);
		open();
    }

	/**
	 * Decrypts a string stored in the definitions database.
	 * 
	 * @param context - The android context
	 * @param s - The stored string
	 * @return - The decrypted string, or null if s is null.
	 */
	protected static String processString(Context context, String s) {
		String newStr = null;
		if (s != null) {
			// Context is unused. The result is null when decoding or decryption fails.
			newStr = Extracto.defunkify(s);
		}
		return newStr;
	}

	/**
	 * Must be paired with endUpdate. Every insertDefinition in between runs in one transaction
	 * through this InsertHelper.
	 */
	protected synchronized void beginUpdate() {
		// we do not lock it, but optimize:
		m_insertHelper = new DatabaseUtils.InsertHelper(m_db, DEFINITIONS_TABLE_NAME);

		m_db.setLockingEnabled(false);
		m_db.beginTransaction();
	}

	/**
	 * Deletes all definitions whose version differs from the given version.
	 * 
	 * @param version
	 */
	protected void cleanupOldDefs(Integer version) {
		Logging.v("Signatures before cleanup: " + getCount().toString());
		// Keeps only rows whose version equals the given one. Call it after the new set is fully
		// inserted, or the table is left empty.
		int rows = m_db.delete(DEFINITIONS_TABLE_NAME, DEF_VERSION_NAME + "!=?", new String[] { version.toString() });
		if (rows == -1) {
			Logging.e("Error processing record delete");
		} else {
			Logging.d(String.format("Deleted %d definition records", rows));
		}
		Logging.v("Signatures after cleanup: " + getCount().toString());
	}

	protected void close() {
		m_db.close();
	}

	protected synchronized void endUpdate() {
		// The transaction is always marked successful, so rows inserted since beginUpdate are
		// committed even if some inserts failed.
		m_db.setTransactionSuccessful();
		m_db.endTransaction();
		m_db.setLockingEnabled(false);

		m_insertHelper.close();

		// release cache
		SQLiteDatabase.releaseMemory();
	}

	/**
	 * Returns the total count of the Signatures table
	 * 
	 * @return - long
	 */
	protected Long getCount() {
		SQLiteStatement statement = m_db.compileStatement("SELECT COUNT(*) FROM " + DEFINITIONS_TABLE_NAME);
		long count = statement.simpleQueryForLong();
		statement.close();
		return Long.valueOf(count);
	}

	/**
	 * insertDefinition: inserts the Definition Data into the database through
	 * the insert helper and logs if the insert failed
	 * 
	 * @param defVersion
	 * @param defID
	 * @param defType
	 * @param catID
	 * @param spy
	 * @param signature
	 * @param checksumType
	 */
	protected synchronized void insertDefinition(int defVersion, long defID, int defType, int catID, String spy,
		String signature, int checksumType) {

		long rc = -1;
		m_insertHelper.prepareForInsert();
		ContentValues values = new ContentValues();
		values.put(DEF_VERSION_NAME, defVersion);
		values.put(DEF_ID_NAME, defID);
		values.put(DEF_TYPE_NAME, defType);
		values.put(CAT_ID_NAME, catID);
		values.put(SPY_NAME, spy);
		values.put(SIGNATURE_NAME, signature);
		values.put(CHECKSUM_TYPE_NAME, checksumType);

		rc = m_insertHelper.insert(values);

		if (rc == -1) {
			Logging.e("Error inserting definition record");
		}
	}

	/**
	 * Loads a definition index for type and version from the definitions
	 * database.
	 * 
	 * @param defType
	 * @param defVersion
	 * @return - Map of decrypted signature to definition id
	 */
	protected HashMap<String, Long> loadDefIndexArray(Context context, Integer defType, Integer defVersion) {
		// Keys are decrypted signatures. If two rows share a signature, the later row's ID wins.
		HashMap<String, Long> definitionIndex = new HashMap<String, Long>();
		Cursor c = m_db.query(DEFINITIONS_TABLE_NAME, null, DEF_TYPE_NAME + "=? AND " + DEF_VERSION_NAME + "=?",
			new String[] { defType.toString(), defVersion.toString() }, null, null, null);
		try {
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {
					String signature = processString(context, c.getString(SIGNATURE_COL));
					definitionIndex.put(signature, c.getLong(DEF_ID_COL));
				} while (c.moveToNext());
			}
		} finally {
			c.close();
		}

		return definitionIndex;
	}

	/**
	 * Hashes the given string with md5 and looks for a matching signature
	 * of the given type in the DB.
	 * 
	 * @param defType
	 * @param md5 - The string to hash and look up
	 * @return - The metadata of the matching definition, or null if none.
	 */
	protected synchronized DefinitionMetadata lookForMatch(Integer defType, String md5) {

		// The argument is hashed before lookup, so SIGNATURE must hold the
		// HashUtils.hashString2MD5 output as stored, not the raw value.
		md5 = HashUtils.hashString2MD5(md5);
		DefinitionMetadata metadata = null;
		Cursor c = m_db.query(DEFINITIONS_TABLE_NAME, null, SIGNATURE_NAME + "=? AND " + DEF_TYPE_NAME + "=?",
			new String[] { md5, defType.toString() }, null, null, null);

		try {
			if (c != null && c.getCount() > 0) {
				// Only the first matching row is used.
				c.moveToFirst();
				int id = c.getInt(DEF_ID_COL);
				int catId = c.getInt(CAT_ID_COL);
				String spy = c.getString(SPY_COL);

				metadata = new DefinitionMetadata(spy, DefinitionCategoryEnum.fromValue(catId), id);
			}
		} finally {
			c.close();
		}

		return metadata;
	}

	/**
	 * Returns metadata about the detection.
	 * @param defId - detection id
	 * @param defType - app or file
	 * @return
	 */
	protected synchronized DefinitionMetadata lookupMetadata(Integer defId, Integer defType) {
		Cursor cursor = m_db.query(DEFINITIONS_TABLE_NAME, null, DEF_ID_NAME + "=? AND " + DEF_TYPE_NAME + "=?",
			new String[] { defId.toString(), defType.toString() }, null, null, null);
		DefinitionMetadata metadata = null;
		try {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int catId = cursor.getInt(CAT_ID_COL);
				String spy = cursor.getString(SPY_COL);

				// The ID comes from the argument, not from the row.
				metadata = new DefinitionMetadata(spy, DefinitionCategoryEnum.fromValue(catId), defId);
			}
		} finally {
			cursor.close();
		}
		return metadata;
	}

	/**
	 * Open the database.
	 */
	protected void open() {
		// Falls back to a read-only database if it cannot be opened for writing.
		try {
			m_db = m_dbHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			Logging.w("open database exception caught:" + ex.getMessage(), ex);
			m_db = m_dbHelper.getReadableDatabase();
		}

		try {
			m_db = m_dbHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			Logging.w("open database exception caught:" + ex.getMessage(), ex);
			m_db = m_dbHelper.getReadableDatabase();
		}
    }

	static class DefinitionsDbHelper extends SQLiteOpenHelper {
		final DefinitionsDatabase definitionsDatabase;

		/**
		 * ctor
		 * @param context
		 * @param name
		 * @param factory
		 * @param version 
		 */
		public DefinitionsDbHelper(DefinitionsDatabase definitionsDatabase, Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			//context, name, factory, version
			super(context, name, factory, version);
			this.definitionsDatabase = definitionsDatabase;
		}

		/** 
		 * create definitions and signatures database tables.
		 */
		private void createTables() {
			String createDefsDefinitions = 
				"CREATE TABLE " + DEFINITIONS_TABLE_NAME +
				" (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DEF_VERSION_NAME + " INTEGER, "
				+ DEF_ID_NAME + " LONG, "
				+ DEF_TYPE_NAME + " INTEGER, "
				+ CAT_ID_NAME + " INTEGER, "
				+ SPY_NAME + " TEXT, "
				+ SIGNATURE_NAME + " TEXT, "
				+ CHECKSUM_TYPE_NAME + " INTEGER);";
			definitionsDatabase.m_db.execSQL(createDefsDefinitions);

			// Index for signature lookups
			String createDefsSignatureIndex = "CREATE INDEX " + SIGNATURE_INDEX_NAME
							+ " ON " + DEFINITIONS_TABLE_NAME
							+ "(" + SIGNATURE_NAME + ");";
			definitionsDatabase.m_db.execSQL(createDefsSignatureIndex);
		}	

		@Override
		public void onCreate(SQLiteDatabase db) {
			// m_db is assigned before createTables because createTables writes through it, and
			// open() has not yet stored the database while getWritableDatabase is still running.
			definitionsDatabase.m_db = db;
			createTables();
		}

		/**
		 * Upgrade the database based on the old version and the new one
		 * @param db 
		 * @param oldVersion
		 * @param newVersion
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// No migration; existing tables are left as they are.
			return;
		}
	}
}

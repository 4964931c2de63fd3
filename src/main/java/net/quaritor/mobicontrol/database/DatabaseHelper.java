/*
 * Creates and upgrades the app's SQLite database from SQL asset scripts and exposes one writable
 * connection through DatabaseProvider. SQLiteOpenHelper calls onCreate or onUpgrade during the
 * getWritableDatabase call in open(). Both go through runUpgrades, which steps one version at a
 * time: it runs each step's asset script, then any injected SchemaUpgrade for that step, and
 * finally a fixtures script. Scripts are read as text from assets and split into statements by
 * SqlScriptParser. The db field is shared state: open() sets it, close() clears it, and
 * getDatabase() requires it.
 */
package net.quaritor.mobicontrol.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

import net.quaritor.mobicontrol.db.upgrade.SchemaUpgrade;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.Preconditions2;
import net.quaritor.mobicontrol.util.StreamUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Used to create/update database on demand.
 */
public class DatabaseHelper extends SQLiteOpenHelper implements DatabaseProvider {
	private final Context context;
    private final String databaseName;
    private final Integer version;
	private SQLiteDatabase db;
    private final Logger logger;
    /**
     * Starts equal to the target version and is lowered to the old version by onUpgrade, so
     * needsUpgrade() reports true after an upgrade has run on this instance.
     */
    private Integer currentVersion;
    /**
     * Keyed by single-step pairs such as 6 to 7. A missing key means the step runs only its SQL
     * script.
     */
    private final Map<VersionPair, SchemaUpgrade> upgradeSteps;

    /**
     * Instantiates a new database helper.
     * 
     * @param context  the context
     * @param databaseName the database name
     * @param databaseVersion the database version
     */
    @Inject
	public DatabaseHelper(@NotNull Context context,
                          @NotNull Logger logger,
                          @SettingsName String databaseName,
                          @DatabaseVersion Integer databaseVersion,
                          @NotNull Map<VersionPair, SchemaUpgrade> upgradeSteps) {
		super(context, databaseName, null, databaseVersion);
        this.logger = logger;
		this.context = context;
        this.databaseName = databaseName;
        this.version = databaseVersion;
        currentVersion = databaseVersion;
        this.upgradeSteps = upgradeSteps;
	}

    @Override
    public String getPath() {
        return context.getDatabasePath(databaseName).getAbsolutePath();
    }

    @Override
    public boolean needsUpgrade() {
        return !version.equals(currentVersion);
    }

    @Override
	public synchronized SQLiteDatabase getDatabase() {
		// Throws unless open() has been called since construction or since the last close().
		Preconditions2.checkState(db != null, "Database should be opened before accessing db instance.");

		return db;
    }

	@Override
	public synchronized void open() {
		db = getWritableDatabase();
	}

	@Override
	public synchronized void close() {
		super.close();
		db = null;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        logger.info("New Database has been created");
        // A new database runs the create script and then every upgrade from version 1. With
        // version 10 that means steps 1 to 2 through 9 to 10 plus the fixtures, ending at the same
        // schema as an upgraded database.
        runScriptFile(db, databaseName + "_create.sql");
        runUpgrades(db, 1, version);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        currentVersion = oldVersion;
        runUpgrades(db, oldVersion, newVersion);
	}

    private void runUpgrades(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Equal versions skip everything, including the fixtures script.
        if (oldVersion != newVersion) {
            logger.infoFormat("update database old [%d] new [%d] ", oldVersion, newVersion);

            int i = oldVersion;
            while (i < newVersion) {
                logger.infoFormat("Updating db from [%d] to [%d]", i, i + 1);
                // With the name "settings" and i = 6 this reads settings_upgrade_6_7.sql. Every
                // step needs such an asset, because a missing one throws ScriptException from
                // readAsset.
                runScriptFile(db, databaseName + "_upgrade_" + i + "_" + (i + 1) + ".sql");
                VersionPair versionPair = VersionPair.of(i, i + 1);
                if (upgradeSteps.containsKey(versionPair)) {
                    upgradeSteps.get(versionPair).upgrade(db, i, i + 1);
                }
                i++;
            }
            logger.info("[DatabaseHelper][onUpgrade] Running fixtures");
            try {
                // Fixture failures are only logged, unlike create and upgrade script failures,
                // which propagate as ScriptException.
                runScriptFile(db, databaseName + "_fixtures.sql");
            } catch (Exception e) {
                logger.info("[DatabaseHelper][onUpgrade] failed " + e.getMessage());
            }
        }
    }

    private void runScriptFile(SQLiteDatabase db, String path) {
        String script = readAsset(path);
        executeStatements(db, path, script);
    }

    private String readAsset(String path) {
        AssetManager manager = context.getAssets();
        StringBuilder builder = new StringBuilder();
        BufferedReader in = null;

        try {
            in = new BufferedReader(new InputStreamReader(manager.open(path)));

            String line;
            while ((line = in.readLine()) != null) {
                // Re-adding the newline keeps tokens on adjacent lines from running together.
                builder.append(line).append('\n');
            }
        } catch (IOException e) {
            logger.error("Failed to execute script", e);
            throw new ScriptException("Failed to load script " + path, e);
        } finally {
            StreamUtils.closeQuietly(in);
        }

        return builder.toString();
    }

    private void executeStatements(SQLiteDatabase db, String scriptName, String script) {
        SqlScriptParser parser = SqlScriptParser.of(script);
        String statement;
        try {
            while (parser.hasNext()) {
                statement = parser.nextStatement();
                // Skips whitespace-only pieces, such as the text after the last semicolon.
                // Non-empty statements run unchanged, including their trailing semicolon.
                if (!TextUtils.isEmpty(normalizeSql(statement))) {
                    db.execSQL(statement);
                }
            }
        } catch (Exception e) {
            logger.error("Failed to execute script", e);
            throw new ScriptException("Failed to execute script " + scriptName, e);
        }
    }

    /**
     * Used only for the emptiness test.
     */
    private static String normalizeSql(String sql) {
        return sql.replaceAll("\\n", " ").replaceAll("\\r", " ").trim();
    }
}

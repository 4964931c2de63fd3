/*
 * Supplies the agent's storage locations on Android and expands path tokens into them. Most
 * folders come from resolveDirPath, which asks the Context for a private app directory and adds a
 * trailing separator; cache, external and database locations come from other Context calls. The
 * constructor builds tokenMap once by calling these getters, so expandTokens later substitutes the
 * paths as they were at construction. tokens holds a subset of the map's keys.
 */
package net.quaritor.mobicontrol.storage;

import android.content.Context;
import android.os.Environment;

import com.google.android.collect.Sets;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.FileUtils2;
import net.quaritor.mobicontrol.bf.collect.Joiner;

public class StoragePathProvider implements DeviceEnvironment {

    private static final String DATA_DIR = "data";
    private static final String LOGS_DIR = "logs";
    private static final String SHARED_DIR = "shared";
    private static final String PKG_DIR = "pkg";
    private static final String KIOSK_DIR = "kiosk";
    private static final String TMP_DIR = "tmp";
    private static final String CONTENTMGMT_DIR = "contentmgmt";
    private static final String SCRIPTS_DIR = "scripts";
    private static final String APP_CAT_CACHE_DIR = "app_cat_cache";
    private static final String KNOXLOG_DIR = "knoxlog";
    private static final String REPORTS_DIR = "reports";
    private static final String DATABASE_PROBE = "probe.db";

    private static final String KIOSK_DATA_TOKEN = "%kioskdata%";
    private static final String SHARED_DATA_TOKEN = "%shareddata%";
    private static final String SDCARD_TOKEN = "%sdcard%";
    private static final String LOG_PATH_TOKEN = "%logpath%";
    private static final String TMP_TOKEN = "%tmp%";
    private static final String SCRIPTS_TOKEN = "%scripts%";
    private static final String APP_DATA_TOKEN = "%appdata%";
    /**
     * A tokenMap key like the %...% tokens; it maps the drive-style prefix 1:\ to the external
     * storage root and is not in the tokens set.
     */
    private static final String ROOT_DRIVE_PATH = "1:\\";
    private static final String KNOXLOG_TOKEN = "%knoxlog%";

    public static final String CONTENTMGMT_TOKEN = "%contentmgmt%";

    private final Context context;
    private final Logger logger;
    private final Map<String, String> tokenMap;
    /**
     * Holds six of the ten tokenMap keys; the sdcard, tmp, app data and root drive keys are left
     * out.
     */
    private final Set<String> tokens;


    @Inject
    public StoragePathProvider(final Context context, final Logger logger) {
        this.context = context;
        this.logger = logger;

        // Filled through an instance initializer that calls the path getters during construction.
        // With this class's resolveDirPath, Context.getDir creates any missing directory, so
        // building this object creates the data, logs, shared, kiosk, tmp, contentmgmt, scripts
        // and knoxlog folders.
        this.tokenMap = Collections.unmodifiableMap(new HashMap<String, String>() {
            {
                put(SDCARD_TOKEN, getRootPath());
                put(SHARED_DATA_TOKEN, getSharedPath());
                put(KIOSK_DATA_TOKEN, getKioskPath());
                put(LOG_PATH_TOKEN, getLogsPath());
                put(TMP_TOKEN, getTmpPath());
                put(ROOT_DRIVE_PATH, getRootPath());
                put(CONTENTMGMT_TOKEN, getContentMgmtPath());
                put(SCRIPTS_TOKEN, getScriptsPath());
                put(APP_DATA_TOKEN, getDataPath());
                put(KNOXLOG_TOKEN, getKnoxLogPath());
            }
        });

        this.tokens = Collections.unmodifiableSet(Sets.newHashSet(SHARED_DATA_TOKEN, KIOSK_DATA_TOKEN, CONTENTMGMT_TOKEN, SCRIPTS_TOKEN, LOG_PATH_TOKEN, KNOXLOG_TOKEN));
    }

    @Override
    public File getExternalStorage() {
        return Environment.getExternalStorageDirectory();
    }

    @Override
    public boolean isExternalFilesAvailable() {
        // getExternalFilesDir returns null when shared storage is not available; that counts as
        // unavailable, and so does a path that is not a directory.
        File file = context.getExternalFilesDir(null);
        return file != null && file.isDirectory();
    }

    @Override
    public String getRootPath() {
        File file = getExternalStorage();
        // Falls back to '/' when no external storage directory is returned; otherwise the path
        // gets a trailing separator.
        return file == null
                ? "/"
                : FileUtils2.withTrailingSeparator(file.toString());
    }

    @Override
    public boolean isStorageReady() {
        return isExternalFilesAvailable();
    }

    @Override
    public String getDirectory(final String name) {
        // Context.getDir creates the directory if it is missing, so every caller of resolveDirPath
        // gets a private folder that exists.
        return context.getDir(name, Context.MODE_PRIVATE).toString();
    }

    @Override
    public String getDataPath() {
        return resolveDirPath(DATA_DIR);
    }

    @Override
    public String getLogsPath() {
        return resolveDirPath(LOGS_DIR);
    }

    protected String resolveDirPath(final String name) {
        return FileUtils2.withTrailingSeparator(getDirectory(name));
    }

    @Override
    public String getContentMgmtPath() {
        return resolveDirPath(CONTENTMGMT_DIR);
    }

    @Override
    public String getSharedPath() {
        return resolveDirPath(SHARED_DIR);
    }

    @Override
    public String getPkgPath() {
        return resolveDirPath(PKG_DIR);
    }

    @Override
    public String getCachePkgPath() {
        String cachePath = context.getCacheDir().getAbsolutePath();

        // Unlike resolveDirPath, this result has no trailing separator.
        return Joiner.on(File.separator).join(cachePath, PKG_DIR);
    }

    @Override
    public String getKioskPath() {
        return resolveDirPath(KIOSK_DIR);
    }

    @Override
    public String getTmpPath() {
        return resolveDirPath(TMP_DIR);
    }

    @Override
    public String getScriptsPath() {
        return resolveDirPath(SCRIPTS_DIR);
    }

    @Override
    public String getPdbPkgPath() {
        String pdbPkgPath;
        // The two branches give different forms: the external path has no trailing separator, and
        // the internal one ends with one. mkdirs then makes sure that either folder exists.
        if (isExternalFilesAvailable()) {
            File pdbPkgPathFile = context.getExternalFilesDir("PdbPkg");
            pdbPkgPath = pdbPkgPathFile.getAbsolutePath();
        } else {
            pdbPkgPath = context.getFilesDir().getAbsolutePath() + File.separator + "PdbPkg" + File.separator;
        }

        new File(pdbPkgPath).mkdirs();

        return pdbPkgPath;
    }

    /**
     * Each key is replaced both in its exact form and in its all-upper-case form, so '%tmp%' and
     * '%TMP%' both expand but '%Tmp%' stays as it is. HashMap iteration order is unspecified, so
     * no expansion may depend on which token is replaced first. For example, '%tmp%report.txt'
     * becomes getTmpPath() followed by 'report.txt', and that result then goes through
     * normalizeSlashes.
     */
    @Override
    public String expandTokens(final String path) {
        String result = path;
        for (Map.Entry<String, String> entry : tokenMap.entrySet()) {
            if (result.contains(entry.getKey()) || result.contains(entry.getKey().toUpperCase())) {
                result = result.replace(entry.getKey(), entry.getValue()).replace(entry.getKey().toUpperCase(), entry.getValue());
            }
        }
        return FileUtils2.normalizeSlashes(result);
    }

    @Override
    public Map<String, String> getTokenMap() {
        // The map is unmodifiable, so callers cannot change the substitutions.
        return tokenMap;
    }

    @Override
    public String getKnoxLogPath() {
        return resolveDirPath(KNOXLOG_DIR);
    }

    @Override
    public String getAppCatCachePath() {
        File catCacheDir = new File(context.getCacheDir(), APP_CAT_CACHE_DIR);

        // mkdirs runs only when the folder is missing; if it fails, the error is logged and the
        // path is still returned.
        if (!catCacheDir.exists() && !catCacheDir.mkdirs()) {
            logger.errorFormat("Unable to create directory [%s]", catCacheDir.getPath());
        }

        return catCacheDir.getPath();
    }

    @Override
    public String getSharedPrefsPath() {
        // Built from a fixed /data/data prefix and the package name rather than from a Context
        // directory; getSettingsDirectory returns this same string.
        return "/data/data/" + context.getPackageName() + "/shared_prefs";
    }

    @Override
    public Set<String> getTokens() {
        return tokens;
    }

    @Override
    public String getPackageName() {
        return context.getPackageName();
    }

    @Override
    public String getReportsFolder() {
        return resolveDirPath(REPORTS_DIR);
    }

    @Override
    public String getFilesDirectory() {
        return context.getFilesDir().getAbsolutePath();
    }

    @Override
    public String getCacheDirectory() {
        return context.getCacheDir().getAbsolutePath();
    }

    @Override
    public String getDatabaseDirectory() {
        // getDatabasePath only builds the path for the named database and does not create it, so
        // the probe name serves only to get the database folder as its parent.
        return context.getDatabasePath(DATABASE_PROBE).getParent();
    }

    @Override
    public String getSettingsDirectory() {
        return getSharedPrefsPath();
    }

    @Override
    public String getExternalDirectory() {
        final File file = context.getExternalFilesDir(null);
        // Falls back to the external storage root, which ends with a separator; the app-specific
        // path does not.
        return file == null ? getRootPath() : file.getAbsolutePath();
    }
}

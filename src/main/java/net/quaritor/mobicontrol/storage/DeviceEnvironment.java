package net.quaritor.mobicontrol.storage;

import java.io.File;
import java.util.Map;
import java.util.Set;

/**
 * The agent's storage directories and the expansion of path tokens such as %sdcard%. Directory
 * paths from resolved private directories end with a separator.
 */
public interface DeviceEnvironment {

    File getExternalStorage();

    boolean isExternalFilesAvailable();

    String getRootPath();

    boolean isStorageReady();

    String getDirectory(String name);

    String getDataPath();

    String getLogsPath();

    String getContentMgmtPath();

    String getSharedPath();

    String getPkgPath();

    String getCachePkgPath();

    String getKioskPath();

    String getTmpPath();

    String getScriptsPath();

    String getPdbPkgPath();

    String expandTokens(String path);

    Map<String, String> getTokenMap();

    String getKnoxLogPath();

    String getAppCatCachePath();

    String getSharedPrefsPath();

    Set<String> getTokens();

    String getPackageName();

    String getReportsFolder();

    String getFilesDirectory();

    String getCacheDirectory();

    String getDatabaseDirectory();

    String getSettingsDirectory();

    String getExternalDirectory();

    // Other names callers use for the paths above.

    default String getDataFolder() {
        // The aliases below only forward; change the primary getter and every alias follows.
        return getDataPath();
    }

    default String getDataDirectory() {
        return getDataPath();
    }

    default String getAppDataPath() {
        return getDataPath();
    }

    default String getLogPath() {
        return getLogsPath();
    }

    default String getTmpDirPath() {
        return getTmpPath();
    }

    /**
     * Downloads go to the temporary folder, the same path as getTmpPath.
     */
    default String getDownloadDirectory() {
        return getTmpPath();
    }

    default String getSharedDataPath() {
        return getSharedPath();
    }

    default String getSdCardPath() {
        // The sd-card and external storage names both give the root path.
        return getRootPath();
    }

    default String getExternalStoragePath() {
        return getRootPath();
    }

    default boolean hasExternalStorage() {
        // Reports storage readiness, not whether the device has external storage at all.
        return isStorageReady();
    }

    default String getScriptFolder() {
        return getScriptsPath();
    }

    /**
     * Despite its name, the base path is the scripts folder.
     */
    default String getBasePath() {
        return getScriptsPath();
    }

    /**
     * The script file of the given name in the scripts folder.
     */
    default File createMessage(final String scriptName) {
        // Only builds the path; no file is created or read.
        return new File(getScriptsPath(), scriptName);
    }

    default String getPackagesDirectory() {
        return getPkgPath();
    }

    default String getPackageDirectory() {
        return getPkgPath();
    }

    default String getWorkingDirectory() {
        // The working directory is the cached-package folder.
        return getCachePkgPath();
    }

    default String getAppCatalogFolder() {
        return getAppCatCachePath();
    }

    default String getCachePrefix() {
        // A separator is always appended here, whatever getAppCatCachePath ends with.
        return getAppCatCachePath() + File.separator;
    }

    default Map<String, String> getVirtualFolders() {
        return getTokenMap();
    }

    /**
     * Every resolve variant does token expansion only, with nothing added.
     */
    default String resolve(final String path) {
        return expandTokens(path);
    }

    default String resolvePath(final String path) {
        return expandTokens(path);
    }

    default String resolveFilePath(final String path) {
        return expandTokens(path);
    }

    default String resolveContentPath(final String path) {
        return expandTokens(path);
    }

    default String getFullPath(final String path) {
        return expandTokens(path);
    }
}

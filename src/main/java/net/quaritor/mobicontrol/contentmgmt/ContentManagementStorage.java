/*
 * Keeps the content library in the SQLite table content_management, and keeps its label, filter
 * and sort settings in SettingsStorage. Each row is a folder or one version of a file. save()
 * first makes sure a folder row exists for every directory above the item, then inserts or updates
 * the item itself. The list and count queries keep rows whose not_before has passed and whose
 * not_after has not, group them by file_id, and then filterAndSort applies the stored label filter
 * and sort order. A sync sweep uses local_version: resetLocalVersions clears it to 0, every save
 * sets it back to 1, and removeUnmatchedContent deletes the rows and files still at 0.
 */
package net.quaritor.mobicontrol.contentmgmt;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

import net.quaritor.comm.AgentConstants;
import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.util.StreamUtils;
import net.quaritor.mobicontrol.database.DatabaseProvider;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.ui.NewItemCounter;
import net.quaritor.mobicontrol.util.FileUtils2;
import net.quaritor.mobicontrol.util.Preconditions2;
import net.quaritor.mobicontrol.util.TimeUtils;
import net.quaritor.mobicontrol.util.functional.function.Transformer;
import net.quaritor.mobicontrol.bf.collect.FluentList;
import net.quaritor.mobicontrol.bf.collect.Joiner;

import org.jetbrains.annotations.NotNull;

/**
 * Also serves as the NewItemCounter, so the UI's new-item badge comes from countNewItems.
 */
public class ContentManagementStorage implements NewItemCounter {

    public static final String TAG = "ContentMgt";
    /**
     * Used as the parent_id of top-level folder rows; no row has this id. collectFolderFiles
     * relies on it to find the top-level folders.
     */
    public static final long ROOT_ID = 0;

    /**
     * Labels are stored as one pipe-joined string, both in the labels column and in the LABELS and
     * ACTIVE_FILTERS settings.
     */
    private static final String LABEL_SEPARATOR = "|";
    /**
     * String.split takes a regex, so the pipe must be escaped; an unescaped "|" would split
     * between every character.
     */
    private static final String LABEL_SPLIT_REGEX = "\\|";
    /**
     * 259200000 ms is 72 hours. countNewItems uses it as the age limit for an unread item to count
     * as new.
     */
    private static final long RECENT_WINDOW_MS = 259200000L;
    private static final String EQUALS_AND = "=? AND ";
    /**
     * Returned by findIdByPath when no row has the path, so ensureFolderChain knows it must create
     * the folder.
     */
    private static final long NOT_FOUND = -1L;

    /**
     * All four keys share the TAG namespace in SettingsStorage.
     */
    public static final SettingsKey SORT_FLAG = SettingsKey.forNameAndKey(TAG, "SortFlag");
    public static final SettingsKey FILTER_FLAG = SettingsKey.forNameAndKey(TAG, "FilterFlag");
    public static final SettingsKey ACTIVE_FILTERS = SettingsKey.forNameAndKey(TAG, "ActiveFilters");
    public static final SettingsKey LABELS = SettingsKey.forNameAndKey(TAG, "Labels");

    /**
     * This is the projection for every full-row query. It must include every column that
     * cursorToItem reads, because that method looks each one up by name.
     */
    @Legacy
    static final String[] COLUMNS = new String[]{"_id", "file_id",
            "parent_id", "is_folder",
            "virtual_path", "system_path", "local_version",
            "file_version", "is_latest", "friendly_name",
            "read_status", "download_status", "file_attr",
            "source_file", "version_no", "content_attr",
            "not_after", "not_before", "file_modification_date",
            "file_download_date", "description", "file_size",
            "notes", "labels", "network_type",
            "on_demand", "arrive_time"
    };

    /**
     * Holds how many items the most recent filterAndSort call dropped; getRemovedCount reports it.
     */
    private int removedCount;
    private final SettingsStorage settings;
    private final DatabaseProvider databaseHelper;
    /**
     * Used only by buildCacheKey, to turn a virtual path into a storage directory.
     */
    private final DeviceEnvironment pathHasher;
    private final Logger logger;

    @Inject
    public ContentManagementStorage(final SettingsStorage settings, final DatabaseProvider databaseHelper,
                                    final DeviceEnvironment pathHasher, final Logger logger) {
        this.settings = settings;
        this.databaseHelper = databaseHelper;
        this.pathHasher = pathHasher;
        this.logger = logger;
        // Only databaseHelper is checked, and the check runs after the fields are assigned, so a
        // null still makes the constructor throw.
        Preconditions2.checkNotNull(databaseHelper, "databaseHelper parameter can't be null.");
    }

    @Override
    public int getNewItemCount() {
        return countNewItems();
    }

    /**
     * Returns the _id of the first row whose virtual_path equals the given path, or NOT_FOUND. The
     * id is read as an int and widened to long.
     */
    private long findIdByPath(final String virtualPath) {
        SQLiteDatabase db = databaseHelper.getDatabase();

        Cursor cursor = null;


        try {
            cursor = db.query("content_management", new String[]{"_id"},
                    "virtual_path=?", new String[]{virtualPath}, null, null, null);
            if (cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex("_id"));
            } else {
                return NOT_FOUND;
            }
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Removes every row but touches no files on disk; clearStorage deletes the files before
     * calling this.
     */
    public void clearAll() {
        SQLiteDatabase db = databaseHelper.getDatabase();
        db.delete("content_management", null, null);
    }

    /**
     * Splits filePath into its parent chain and walks it from the top down, skipping index 0,
     * which is the file itself. Each missing folder is inserted under the previous one, and each
     * existing folder is marked current. For example, "docs/reports/q1.pdf" gives [q1.pdf,
     * docs/reports, docs]. The loop visits docs and then docs/reports, and returns the id of
     * docs/reports. A path with no directory returns ROOT_ID.
     */
    private long ensureFolderChain(final String filePath, final String path) {

        File file = new File(filePath);
        List<File> segments = new ArrayList<>();
        while (file != null) {
            segments.add(file);
            file = file.getParentFile();
        }
        int size = segments.size();
        long parentFolder = ROOT_ID;

        // The pre-decrement stops before index 0, so no folder row is created for the file itself.
        while (--size > 0) {
            File folder = segments.get(size);
            long parentId = findIdByPath(folder.getPath());
            if (parentId == NOT_FOUND) {
                ContentInfo cachedFile = createItemForFile(folder, parentFolder, path);
                // insertItem returns the new row id, which becomes the parent for the next, deeper
                // folder.
                parentFolder = insertItem(cachedFile);
            } else {
                // Sets local_version back to 1 so that removeUnmatchedContent does not sweep away
                // a folder that still holds saved content.
                resetFolderLocalVersion(parentId);
                parentFolder = parentId;
            }
        }
        return parentFolder;
    }

    private void resetFolderLocalVersion(final long recordId) {
        SQLiteDatabase db = databaseHelper.getDatabase();
        ContentValues values = new ContentValues();
        values.put("local_version", 1);
        // If no row matches, count is 0 and only the second log line reports it.
        int count = db.update("content_management", values, "_id=?", new String[]{String.valueOf(recordId)});
        logger.errorFormat("[cm] [updateFolderLocalVersion] update LocalVersion to 1. record id [%d]", recordId);
        if (count == 0) {
            logger.errorFormat("[cm] [updateFolderLocalVersion] Unable to update folder id[%d]", recordId);
        }

    }

    /**
     * Builds the folder view in two queries. First come file rows, one per file_id, limited to
     * available and unexpired items. Then come all subfolders, which have no date filtering. The
     * combined list is sorted by name and passed through the label filter and the user's sort
     * order.
     */
    public List<ContentInfo> listChildren(final long folderId) {
        List<ContentInfo> result = new LinkedList<>();

        SQLiteDatabase db = databaseHelper.getDatabase();
        logger.infoFormat("current time is: ", new Date(TimeUtils.nowMillis()).toString());
        Cursor cursor = null;
        try {
            String where = "(parent_id = ?) AND (is_folder=0 ) AND "
                    + availabilityClause();
            // Grouping by file_id collapses the versions of a file into one result row. The HAVING
            // clause drops files whose highest version is not positive or whose not_after has
            // passed.
            cursor = db.query("content_management", COLUMNS, where, new String[]{String.valueOf(folderId)}, "file_id", validityClause(), null);
            while (cursor.moveToNext()) {
                result.add(cursorToItem(cursor));
            }
        } finally {
            closeCursor(cursor);
        }
        try {
            // Folder rows skip the availability and validity clauses, so a folder shows even when
            // all its files have expired.
            String where = "(parent_id = ?) AND (is_folder= 1)";
            cursor = db.query("content_management", COLUMNS, where, new String[]{String.valueOf(folderId)}, null, null, null, null);
            while (cursor.moveToNext()) {
                result.add(cursorToItem(cursor));
            }
        } finally {
            closeCursor(cursor);
        }


        Collections.sort(result, ContentSortOrder.SORT_BY_NAME);
        return filterAndSort(result);
    }

    /**
     * A negative not_after means no expiry date. The current time is baked into the SQL string at
     * each call.
     */
    private String validityClause() {
        return "(max(file_version)>0) AND ((not_after<0)OR(not_after>" + TimeUtils.nowMillis() + "))";
    }

    /**
     * Returns every available, unexpired file across all folders, one row per file_id, sorted by
     * name. Unlike listChildren, it does not apply the label filter, so removedCount is left
     * unchanged.
     */
    public List<ContentInfo> getAllFiles() {
        List<ContentInfo> contentItems = new LinkedList<>();
        SQLiteDatabase db = databaseHelper.getDatabase();
        String where = "(is_folder=0 ) AND " + availabilityClause();
        Cursor cursor = db.query("content_management", COLUMNS, where, null, "file_id", validityClause(), null);
        // Checks for null, unlike the other queries, which call moveToNext directly.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    contentItems.add(cursorToItem(cursor));
                }
            } finally {
                closeCursor(cursor);
            }
        }
        Collections.sort(contentItems, ContentSortOrder.SORT_BY_NAME);

        return contentItems;
    }

    public ContentInfo getById(final long recordId) {
        return queryOne("_id = ?", new String[]{String.valueOf(recordId)});
    }

    /**
     * Matches an exact file id and version, and returns null when no row has them.
     */
    public ContentInfo getByFileIdAndVersion(final int fileId, final int version) {
        String where = "file_id=? AND file_version=? ";
        return queryOne(where, new String[]{String.valueOf(fileId), String.valueOf(version)});
    }

    /**
     * Returns the first row that matches, or null when none does. When several rows match, the
     * order is whatever SQLite returns.
     */
    private ContentInfo queryOne(final String where, final String[] whereClause) {
        Cursor cursor = null;
        SQLiteDatabase db = databaseHelper.getDatabase();
        try {
            cursor = db.query("content_management", COLUMNS, where, whereClause, null, null, null);
            if (cursor.moveToFirst()) {
                return cursorToItem(cursor);
            }
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Maps a row onto ContentInfo using the column names. Several columns hold fields with
     * different names: read_status holds the available flag, download_status the selected flag,
     * notes the storage location, network_type the rating and version_no the category.
     */
    private static ContentInfo cursorToItem(final Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        int parentId = cursor.getInt(cursor.getColumnIndex("parent_id"));
        int fileId = cursor.getInt(cursor.getColumnIndex("file_id"));
        int fileVersion = cursor.getInt(cursor.getColumnIndex("file_version"));
        String virtualPath = cursor.getString(cursor.getColumnIndex("virtual_path"));
        String systemPath = cursor.getString(cursor.getColumnIndex("system_path"));
        String srcFile = cursor.getString(cursor.getColumnIndex("source_file"));
        boolean folder = cursor.getInt(cursor.getColumnIndex("is_folder")) == 1;
        String friendlyName = cursor.getString(cursor.getColumnIndex("friendly_name"));
        String version = cursor.getString(cursor.getColumnIndex("version_no"));
        int index = cursor.getInt(cursor.getColumnIndex("file_attr"));
        int priority = cursor.getInt(cursor.getColumnIndex("content_attr"));
        long modified = cursor.getLong(cursor.getColumnIndex("file_modification_date"));
        long updated = cursor.getLong(cursor.getColumnIndex("file_download_date"));
        long notAfter = cursor.getLong(cursor.getColumnIndex("not_after"));
        long notBefore = cursor.getLong(cursor.getColumnIndex("not_before"));
        String alternateName = cursor.getString(cursor.getColumnIndex("description"));
        long contentSize = cursor.getLong(cursor.getColumnIndex("file_size"));
        String uuid = cursor.getString(cursor.getColumnIndex("notes"));
        // An empty label string gives a new, growable list. Otherwise Arrays.asList gives a list
        // of fixed size backed by the split array, so callers cannot add to it.
        String labelString = cursor.getString(cursor.getColumnIndex("labels")).trim();
        List<String> labels;
        // Without this check, splitting "" would give [""], a single empty label.
        if (TextUtils.isEmpty(labelString)) {
            labels = new ArrayList<>();
        } else {
            labels = Arrays.asList(labelString.split(LABEL_SPLIT_REGEX));
        }
        int rating = cursor.getInt(cursor.getColumnIndex("network_type"));
        boolean available = cursor.getInt(cursor.getColumnIndex("read_status")) == 1;
        boolean selected = cursor.getInt(cursor.getColumnIndex("download_status")) == 1;
        boolean onDemand = cursor.getInt(cursor.getColumnIndex("on_demand")) == 1;
        long arriveTime = cursor.getLong(cursor.getColumnIndex("arrive_time"));
        ContentInfo result = ContentInfo.fromRecord(id, fileId, fileVersion, modified, updated,
                virtualPath, friendlyName, alternateName, version, notBefore,
                notAfter, priority, labels, rating, srcFile,
                index, contentSize, uuid, available, selected, onDemand, systemPath, arriveTime);
        result.setParentId(parentId);
        result.setFolder(folder);
        return result;
    }

    /**
     * Does a case-insensitive substring match on friendly_name through LIKE with % on both sides;
     * % or _ inside the name act as wildcards. A null or empty name skips the query and returns an
     * empty list, which still goes through filterAndSort and so sets removedCount to 0.
     */
    public List<ContentInfo> searchByName(final String name) {
        List<ContentInfo> result = new ArrayList<>();
        if (!TextUtils.isEmpty(name)) {
            SQLiteDatabase db = databaseHelper.getDatabase();
            Cursor cursor = null;
            try {
                // The true argument asks for DISTINCT rows. The rows are grouped by file_id and
                // ordered by friendly_name, then sorted again by name below.
                cursor = db.query(true, "content_management", COLUMNS,
                        "friendly_name like ? and " + availabilityClause(),
                        new String[]{"%" + name + "%"}, "file_id", validityClause(),
                        "friendly_name", null);
                while (cursor.moveToNext()) {
                    result.add(cursorToItem(cursor));
                }
            } finally {
                closeCursor(cursor);
            }
        }
        Collections.sort(result, ContentSortOrder.SORT_BY_NAME);
        return filterAndSort(result);
    }


    public void setNewItemIndicator(final Boolean setOn) {
        // Writes a global setting under AgentConstants, not one of the TAG keys of this class.
        settings.putValue(AgentConstants.FILE_SYNC_STATUS_SETTING, SettingsValue.fromBoolean(setOn));
    }

    /**
     * For a new item (negative content id), the storage path is a generated cache key; an existing
     * item keeps its stored path. The folder chain is built from the virtual path before the
     * write, so parent_id points at the deepest folder.
     */
    public void save(final ContentInfo toSave) {
        // detailing file folders, return immediate parent folder - remember that
        // the root folder is a sentinal.
        String cachePath = resolveStoragePath(toSave);
        long parentId = ensureFolderChain(buildPath(toSave), cachePath);
        toSave.setFilePath(cachePath);
        toSave.setParentId(parentId);
        if (toSave.getContentId() < 0) {
            insertItem(toSave);
        } else {
            updateItem(toSave);
        }
    }

    /**
     * Creates an empty file when none exists. A failure is only logged, so callers cannot tell
     * that the file is still missing.
     */
    public void createFileIfMissing(final ContentInfo item) {
        File file = item.getFile();
        if (!file.exists()) {
            try {
                boolean created = file.createNewFile();
                if (!created) {
                    logger.errorFormat("file creating failed");
                }
            } catch (IOException e) {
                logger.error("Exception", e);
            }
        }
    }


    /**
     * Overwrites every mapped column of the row with this item's _id, including local_version = 1,
     * and then records any tags that are new.
     */
    private void updateItem(final ContentInfo toSave) {
        logger.debugFormat("[ContentLibraryStorage] updateContentItem local version to 1 for [%s]", toSave);

        ContentValues values = toContentValues(toSave);
        SQLiteDatabase db = databaseHelper.getDatabase();
        db.update("content_management", values, "_id = ?", new String[]{String.valueOf(toSave.getContentId())});
        addLabels(toSave);
    }

    /**
     * A tag seen for the first time is added both to the known labels and to the active filters,
     * so new content stays visible under the label filter. Settings are written only when at least
     * one tag was new.
     */
    private void addLabels(final ContentInfo toSave) {
        Set<String> activeFilters = this.getActiveFilters();
        Set<String> labels = this.getLabels();
        boolean changed = false;
        for (String label : toSave.getTags()) {
            if (!labels.contains(label)) {
                labels.add(label);
                activeFilters.add(label);
                changed = true;
            }
        }
        if (changed) {
            this.setActiveFilters(activeFilters);
            this.setLabels(labels);
        }
    }

    private String resolveStoragePath(final ContentInfo toSave) {
        return (toSave.getContentId() < 0) ? buildCacheKey(toSave) : toSave.getFilePath();
    }

    /**
     * Returns the row id that SQLiteDatabase.insert produced, or -1 if the insert failed.
     * ensureFolderChain uses this value as the parent of the next folder.
     */
    private long insertItem(final ContentInfo toSave) {
        logger.debugFormat("[ContentLibraryStorage] createContentItems local version to 1 for [%s]", toSave);
        ContentValues values = toContentValues(toSave);
        SQLiteDatabase db = databaseHelper.getDatabase();
        addLabels(toSave);
        return db.insert("content_management", null, values);
    }

    /**
     * Maps ContentInfo back onto the columns cursorToItem reads, using the same reuse of column
     * names. It always sets local_version to 1, so every save marks the row as current for the
     * next removeUnmatchedContent sweep.
     */
    private static ContentValues toContentValues(final ContentInfo toSave) {
        ContentValues values = new ContentValues();
        values.put("parent_id", toSave.getParentId());
        values.put("is_folder", (toSave.isFolder()) ? 1 : 0);
        values.put("file_id", toSave.getFileId());
        values.put("file_version", toSave.getFileVersion());
        values.put("file_attr", toSave.getIndex());
        values.put("file_modification_date", toSave.getModifiedTime());
        values.put("file_download_date", toSave.getUpdatedTime());
        values.put("virtual_path", toSave.getVirtualPath());
        values.put("friendly_name", toSave.getFriendlyName());
        values.put("description", toSave.getAlternateName());
        values.put("version_no", toSave.getCategory());
        values.put("not_before", toSave.getNotBefore());
        values.put("not_after", toSave.getNotAfter());
        values.put("content_attr", toSave.getPriority());
        values.put("file_size", toSave.getFileSize());
        values.put("notes", toSave.getStorageLocation());
        // An item with no tags stores an empty string, which cursorToItem reads back as an empty
        // list.
        values.put("labels", Joiner.on(LABEL_SEPARATOR).join(toSave.getTags()));
        values.put("network_type", toSave.getRating());
        values.put("source_file", toSave.getSourceFile());
        values.put("read_status", (toSave.isAvailable()) ? 1 : 0);
        values.put("download_status", (toSave.isSelected()) ? 1 : 0);
        values.put("system_path", toSave.getFilePath());
        values.put("on_demand", (toSave.isOnDemand()) ? 1 : 0);
        values.put("arrive_time", toSave.getDeclaredSize());
        values.put("local_version", 1);
        return values;
    }

    /**
     * Removes the %contentmgmt% placeholder from the normalized virtual path, appends the friendly
     * name and strips one leading slash. For example, "%contentmgmt%/docs/" with "a.pdf" becomes
     * "/docs/a.pdf" and then "docs/a.pdf".
     */
    private static String buildPath(final ContentInfo item) {
        String virtualPath = FileUtils2.normalizeSlashes(item.getVirtualPath());
        String fullPath = virtualPath.replace("%contentmgmt%", "")
                + item.getFriendlyName();
        if (fullPath.indexOf('/') == 0) {
            return fullPath.substring(1);
        } else {
            return fullPath;
        }
    }

    /**
     * Puts the file id, version and friendly name after the resolved directory, then lowercases
     * the whole string. For example, id 12, version 3 and "Report.PDF" end in "f12_3_report.pdf".
     */
    private String buildCacheKey(final ContentInfo toSave) {
        return (pathHasher.resolveContentPath(toSave.getVirtualPath()) + "f"
                + toSave.getFileId() + "_" + toSave.getFileVersion() + "_"
                + toSave.getFriendlyName()).toLowerCase();
    }

    private static ContentInfo createItemForFile(final File file, final long parentId, final String libPath) {
        return ContentInfo.fromLocalFile(parentId, file.getPath(), libPath, file.getName());
    }

    public void setReadStatus(final long recordId, final boolean status) {
        SQLiteDatabase db = databaseHelper.getDatabase();
        ContentValues values = new ContentValues();
        // The Boolean is stored as 1 or 0, which is how cursorToItem and countUnreadChildren read
        // it.
        values.put("read_status", status);
        db.update("content_management", values, "_id = ?", new String[]{String.valueOf(recordId)});
    }

    private List<ContentInfo> queryByWhere(final String where) {
        List<ContentInfo> result = new LinkedList<>();
        SQLiteDatabase db = databaseHelper.getDatabase();
        Cursor cursor = null;
        try {
            // Ordering by is_folder puts file rows (0) before folder rows (1).
            cursor = db.query("content_management", COLUMNS, where, null, null, null, "is_folder");
            while (cursor.moveToNext()) {
                result.add(cursorToItem(cursor));
            }
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * Lists every version of a file whose not_before is already past, newest version first. Expiry
     * is not checked here.
     */
    public List<ContentInfo> listVersions(final int fileId) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        List<ContentInfo> list = new LinkedList<>();
        Cursor cursor = null;
        try {
            String where = "( file_id = ?) AND (not_before< ?)";
            cursor = db.query("content_management", COLUMNS,
                    where, new String[]{String.valueOf(fileId),
                            String.valueOf(TimeUtils.nowMillis())}, null, null, "file_version DESC");
            while (cursor.moveToNext()) {
                list.add(cursorToItem(cursor));
            }
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * Updates every row with this file id and version; _id is not used.
     */
    public void updateDownloadStatus(final ContentInfo item) {
        ContentValues cv = new ContentValues();
        String where = "file_id = ? AND file_version=?";
        cv.put("download_status", item.isSelected());
        cv.put("file_download_date", item.getUpdatedTime());
        cv.put("file_size", item.getFileSize());
        SQLiteDatabase db = databaseHelper.getDatabase();
        db.update("content_management", cv, where, new String[]{String.valueOf(item.getFileId()), String.valueOf(item.getFileVersion())});
    }


    /**
     * Starts a sync sweep by marking all rows as stale. Rows written by save, or reached by
     * ensureFolderChain, go back to 1.
     */
    public void resetLocalVersions() {
        SQLiteDatabase db = databaseHelper.getDatabase();
        ContentValues values = new ContentValues();
        values.put("local_version", 0);
        int updatedCount = db.update("content_management", values, null, null);
        logger.debugFormat("[ContentLibraryStorage][removeUnmatched] updated LocalVersioin from 1 to 0. Total [%d] records", updatedCount);

    }

    /**
     * Must run after every current item has been saved. Any row still at 0 loses its local file
     * and then its row. The trailing resetLocalVersions leaves all rows at 0, ready for the next
     * sweep.
     */
    public void removeUnmatchedContent() {
        logger.debug("[ContentLibraryStorage][ContentManagementStorage][removeUnmatchedContent] Removing old content");
        final String where = "local_version=0";
        SQLiteDatabase db = databaseHelper.getDatabase();
        List<ContentInfo> removedList = queryByWhere(where);
        for (ContentInfo removedItem : removedList) {
            logger.debugFormat("[ContentLibraryStorage][ContentManagementStorage][removeUnmatchedContent] removing [%s]", removedItem);
            File file = new File(removedItem.getFilePath());
            if (file.exists()) {
                // The result of delete is ignored, so a file that cannot be deleted stays on disk
                // while its row is removed.
                file.delete();
            }
        }
        int removedCount = db.delete("content_management", where, null);
        logger.debugFormat("[ContentLibraryStorage][removeUnmatched] LocalVersioin=0 was removed. Total [%d] records", removedCount);
        resetLocalVersions();


    }

    /**
     * Deletes content files first, then the directory trees of the top-level folders, then every
     * row. Returns the files and directories that could not be deleted.
     */
    public List<File> clearStorage() {
        List<File> files = deleteNonFolderFiles();
        files.addAll(collectFolderFiles());
        clearAll();
        return files;
    }

    /**
     * Collects the top-level folder rows first and closes the cursor before walking any directory
     * tree on disk.
     */
    private List<File> collectFolderFiles() {
        List<File> undeletedFiles = new ArrayList<>();
        List<ContentInfo> rootFolders = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("content_management", COLUMNS, "is_folder=1 and parent_id=?", new String[]{String.valueOf(ROOT_ID)}, null, null, null);
            while (cursor.moveToNext()) {
                rootFolders.add(cursorToItem(cursor));
            }
        } finally {
            closeCursor(cursor);
        }

        for (ContentInfo rootFolder : rootFolders) {
            undeletedFiles.addAll(deleteSubFolders(rootFolder.getFilePath()));
        }
        return undeletedFiles;
    }

    private void closeCursor(final Cursor cursor) {
        StreamUtils.closeQuietly(cursor);
    }

    /**
     * Deletes a tree depth-first with an explicit stack. A directory is deleted only after none of
     * its subdirectories are left to visit. For example, with root/a/b, the stack grows root, a,
     * b, and then b, a and root are deleted in that order.
     */
    private List<File> deleteSubFolders(final String folder) {
        List<File> undeletedFiles = new ArrayList<>();
        Set<File> undeletedDirectories = new HashSet<>();
        File[] files;
        Stack<File> fileQueue = new Stack<>();
        File dir = new File(folder);

        if (dir.exists()) {
            fileQueue.push(dir);
            while (!fileQueue.empty()) {
                // Uses peek rather than pop, because a directory must stay on the stack until its
                // children are gone.
                File currentFile = fileQueue.peek();
                files = listSubfiles(currentFile, undeletedDirectories);

                if (files.length == 0) {
                    File deletedFile = fileQueue.pop();
                    if (!deletedFile.delete()) {
                        undeletedFiles.add(deletedFile);
                        // Recording the failure makes listSubfiles hide this directory, so its
                        // parent does not push it again and loop forever.
                        undeletedDirectories.add(deletedFile);
                        logger.debug("[deleteSubFolders] could not delete: " + deletedFile.getAbsolutePath());
                    }
                } else {
                    // Only subdirectories are pushed, because DirectoryFilter accepts nothing
                    // else; plain files are expected to be gone already through
                    // deleteNonFolderFiles.
                    for (File file : files) {
                        fileQueue.push(file);
                    }
                }
            }
        } else {
            logger.debug("[deleteSubFolders] could not delete (because it does not exist): " + dir.getAbsolutePath());
        }
        return undeletedFiles;
    }

    private static File[] listSubfiles(final File aFile, final Set<File> undeletedDirs) {
        return aFile.listFiles(new DirectoryFilter(undeletedDirs));
    }

    /**
     * Deletes the local files of on-demand file rows and counts only successful deletes; files
     * that are already missing are not counted. Afterwards, every on-demand row is marked not
     * downloaded, including rows whose file could not be deleted.
     */
    public int deleteOnDemandFiles() {
        String queryString = String.format("select * from %s where %s = 0 and %s = 1", "content_management", "is_folder", "on_demand");
        Cursor cursor = null;
        ContentInfo contentInfo;
        SQLiteDatabase db = databaseHelper.getDatabase();
        int deletedCount = 0;
        try {
            cursor = db.rawQuery(queryString, null);
            while (cursor.moveToNext()) {
                contentInfo = cursorToItem(cursor);
                File file = new File(contentInfo.getFilePath());
                if (file.exists()) {
                    if (file.delete()) {
                        deletedCount++;
                    } else {
                        logger.debug("[ContentManagementStorage][deleteAllContentFiles] could not delete:" + contentInfo.getFilePath());
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        resetOnDemandStatus();

        return deletedCount;
    }

    /**
     * Tries to delete the file behind every non-folder row and returns the files that still exist
     * afterwards. Rows are not removed here.
     */
    private List<File> deleteNonFolderFiles() {
        List<File> undeletedFiles = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = databaseHelper.getDatabase();
        try {
            cursor = db.query("content_management", COLUMNS, "is_folder = 0", null, null, null, null);
            while (cursor.moveToNext()) {
                ContentInfo contentInfo = cursorToItem(cursor);
                File file = new File(contentInfo.getFilePath());
                if (file.exists()) {
                    if (!file.delete()) {
                        undeletedFiles.add(file);
                        logger.debug("[ContentManagementStorage][deleteAllContentFiles] could not delete:" + contentInfo.getFilePath());
                    }
                }

            }
        } finally {
            closeCursor(cursor);
        }
        return undeletedFiles;
    }

    /**
     * The grouped cursor has one row per file_id, so its row count is the number of distinct
     * available, unexpired files, not the number of versions.
     */
    public int countFiles() {
        SQLiteDatabase db = databaseHelper.getDatabase();
        Cursor cursor = null;
        try {
            String where = "is_folder=0 AND " + availabilityClause();
            cursor = db.query("content_management", new String[]{"file_id"}, where, null, "file_id", validityClause(), null);
            return cursor.getCount();
        } finally {
            closeCursor(cursor);
        }
    }

    public int countDownloaded() {
        SQLiteDatabase db = databaseHelper.getDatabase();
        Cursor cursor = null;
        try {
            String where = "is_folder=0 AND download_status=1 AND " + availabilityClause();
            cursor = db.query("content_management", new String[]{"file_id"}, where, null, "file_id", validityClause(), null);
            return cursor.getCount();
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Only affects a matching version that is both downloaded and on demand; other rows are left
     * as they are.
     */
    public void markNotDownloaded(final ContentInfo item) {
        SQLiteDatabase db = databaseHelper.getDatabase();
        ContentValues values = new ContentValues();
        values.put("download_status", 0);
        String where = "file_id" + EQUALS_AND + "file_version=? AND download_status=1 AND on_demand=1";
        db.update("content_management", values, where, new String[]{String.valueOf(item.getFileId()), String.valueOf(item.getFileVersion())});
    }

    private void resetOnDemandStatus() {
        SQLiteDatabase db = databaseHelper.getDatabase();
        ContentValues values = new ContentValues();
        values.put("download_status", 0);
        String where = "is_folder=? and on_demand=?";
        db.update("content_management", values, where, new String[]{"0", "1"});
    }

    /**
     * Counts distinct available, unexpired files directly under this folder. Subfolders and deeper
     * files are not counted.
     */
    public int countChildFiles(final long parentId) {
        SQLiteDatabase db = databaseHelper.getDatabase();
        Cursor cursor = null;
        try {
            String where = "(parent_id = ?) AND (is_folder=0 ) AND "
                    + availabilityClause();
            cursor = db.query("content_management", COLUMNS, where, new String[]{String.valueOf(parentId)}, "file_id", validityClause(), null);
            return cursor.getCount();
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Same as countChildFiles, limited to files whose read_status is 0.
     */
    public int countUnreadChildren(final long parentId) {
        SQLiteDatabase db = databaseHelper.getDatabase();
        Cursor cursor = null;
        try {
            String where = "(parent_id = ?) AND (is_folder=0 ) AND "
                    + availabilityClause() + " AND ( read_status = 0 )";
            cursor = db.query("content_management", COLUMNS, where, new String[]{String.valueOf(parentId)}, "file_id", validityClause(), null);
            return cursor.getCount();
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Counts distinct unread, available, unexpired files that became visible within
     * RECENT_WINDOW_MS. Their age is measured from the later of arrive_time and not_before. For
     * example, with now = 1,000,000,000, arrive_time = 900,000,000 and not_before = 0, the age is
     * 100,000,000 ms, below 259,200,000, so the file counts.
     */
    public int countNewItems() {
        SQLiteDatabase db = databaseHelper.getDatabase();
        long now = TimeUtils.nowMillis();
        // The two-argument max is SQLite's scalar max, not the aggregate, so it compares the two
        // columns within a single row.
        Cursor cursor = db.query("content_management", new String[]{"file_id"}, "(is_folder=0) AND "
                                + availabilityClause() + "AND (" + now + " - max( arrive_time , not_before ) < "
                                + RECENT_WINDOW_MS + ")",
                        null, "file_id", validityClause() + " AND (read_status=0)", null);
        try {
            return cursor.getCount();
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Removes both the content file and the temporary file that FileUtils2 derives from its path,
     * so a partial download is not left behind.
     */
    public void deleteItemFiles(@NotNull ContentInfo contentInfo) {
        FileUtils2.deleteIfExists(contentInfo.getFilePath());
        String tempFile = FileUtils2.tempFileName(contentInfo.getFilePath());
        FileUtils2.deleteIfExists(tempFile);
    }

    /**
     * A not_before of 0 or less means the item is available at once. The current time is formatted
     * into the SQL at each call.
     */
    private String availabilityClause() {
        return String.format(" ((%s > %s)OR (%s <= 0 ))", TimeUtils.nowMillis(), "not_before", "not_before");
    }

    /**
     * Keeps the items that ContentFilter accepts under the current filter flag and active labels,
     * and records how many were dropped. For example, 10 in and 7 kept sets removedCount to 3. The
     * list is sorted again only when the stored order is not by name.
     */
    private List<ContentInfo> filterAndSort(final List<ContentInfo> list) {
        final ContentFilter filter = new ContentFilter(getFilterFlag(), getActiveFilters());

        List<ContentInfo> filteredFiles = FluentList.fromCollection(
                list).filter(new Transformer() {
            @Override
            public Object transform(Object arg) {
                return matches((ContentInfo) arg);
            }

            public Boolean matches(ContentInfo arg) {
                return filter.matches(arg);
            }
        }).toList();

        removedCount = list.size() - filteredFiles.size();

        ContentSortOrder order = getSortOrder();
        if (!order.equals(ContentSortOrder.SORT_BY_NAME)) {
            Collections.sort(filteredFiles, order);
        }
        // the callers have already sorted the list by name

        return filteredFiles;
    }

    /**
     * The setting holds an index into ContentSortOrder.values(). A missing value reads as 0; a
     * negative index, or one past the end, falls back to SORT_BY_NAME.
     */
    public ContentSortOrder getSortOrder() {
        int order = settings.getValue(SORT_FLAG).getInteger().or(0);
        if (order < ContentSortOrder.values().length && order >= 0) {
            return ContentSortOrder.values()[order];
        } else {
            return ContentSortOrder.SORT_BY_NAME;
        }
    }

    public void setSortOrder(final int flag) {
        settings.putValue(SORT_FLAG, SettingsValue.fromInt(flag));
    }

    /**
     * Returns a fresh TreeSet each time, so callers may change it, but their changes persist only
     * through setLabels.
     */
    public Set<String> getLabels() {
        return splitLabels(settings.getValue(LABELS).getString().or(""));
    }

    public void setLabels(final Set<String> labels) {
        settings.putValue(LABELS, SettingsValue.fromString(Joiner.on(LABEL_SEPARATOR).join(labels)));
    }

    public Set<String> getActiveFilters() {
        return splitLabels(settings.getValue(ACTIVE_FILTERS).getString().or(""));
    }

    public void setActiveFilters(final Set<String> labels) {
        settings.putValue(ACTIVE_FILTERS, SettingsValue.fromString(Joiner.on(LABEL_SEPARATOR).join(labels)));
    }

    public int getFilterFlag() {
        // When no flag has been stored, 7 is returned.
        return settings.getValue(FILTER_FLAG).getInteger().or(7);
    }

    public void setFilterFlag(final int flag) {
        settings.putValue(FILTER_FLAG, SettingsValue.fromInt(flag));
    }

    public int getRemovedCount() {
        return removedCount;
    }

    /**
     * Returns a sorted, duplicate-free set. For example, "b|a|b" gives {a, b}; a null or empty
     * string gives an empty set.
     */
    private static Set<String> splitLabels(final String labels) {
        Set<String> labelSet = new TreeSet<>();
        if ((labels != null) && (labels.length() > 0)) {
            labelSet.addAll(Arrays.asList(labels.split(LABEL_SPLIT_REGEX)));
        }
        return labelSet;
    }
}

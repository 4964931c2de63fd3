/*
 * Persists package descriptors as rows of the packages table and reads them back. Writes go
 * through toContentValues, and reads go through readList and readDescriptor, which map each column
 * onto a PackageDescriptor field. Dependencies are stored as JSON, and the download directory is
 * derived from the device's packages directory plus the package name. save picks insert or update
 * by whether the descriptor already has an id. Insert stores the new row id back into the
 * descriptor, so a later save updates that row.
 */
package net.quaritor.mobicontrol.packager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.util.Preconditions2;
import net.quaritor.mobicontrol.util.functional.function.Predicate2;
import net.quaritor.mobicontrol.bf.collect.FluentList;
import net.quaritor.mobicontrol.database.DatabaseProvider;
import net.quaritor.mobicontrol.database.ScriptException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;

import org.jetbrains.annotations.NotNull;

/**
 * Provides management routines to work with persistent storage of package descriptor information.
 */
public class PackageDescriptorStorage {

    /**
     * The database is fetched from this provider on each call through getDatabase rather than
     * held.
     */
    private final DatabaseProvider databaseProvider;
    /**
     * Used only to build each descriptor's download directory while reading rows.
     */
    private final DeviceEnvironment pathProvider;
    private final Logger logger;

    /**
     * Creates instance of {@link PackageDescriptorStorage}.
     * @param databaseProvider database provider for packages database
     */
    @Inject
    public PackageDescriptorStorage(@NotNull final DatabaseProvider databaseProvider,
            @NotNull final DeviceEnvironment pathProvider, @NotNull final Logger logger) {
        this.databaseProvider = databaseProvider;
        this.pathProvider = pathProvider;
        this.logger = logger;
    }

    /**
     * A null id means the descriptor has never been stored, so it is inserted; otherwise its
     * existing row is rewritten.
     */
    public void save(final PackageDescriptor descriptor) {
        if (descriptor.getId() == null) {
            insert2(descriptor);
        } else {
            update(descriptor);
        }
    }

    /**
     * Rejects null descriptors and descriptors that already have an id, so a row can't be inserted
     * twice from the same object.
     */
    public void insert2(final PackageDescriptor descriptor) {
        if (descriptor == null) {
            throw new IllegalArgumentException("Passed descriptor can't be null.");
        }

        if (descriptor.getId() != null) {
            throw new IllegalArgumentException("Descriptor can't have assigned id value. Use update method instead.");
        }

        final ContentValues values = toContentValues(descriptor);
        final long result = getDatabase().insert(PackageColumns.TABLE_PACKAGES, null, values);
        // SQLiteDatabase.insert returns -1 when the row could not be added, and any other value is
        // the new row id.
        if (result == -1) {
            throw new ScriptException("Failed to add new package descriptor row.");
        } else {
            // Assigning the id here makes the next save on the same object go to update.
            descriptor.setId(result);
        }
    }

    /**
     * The row is matched by id only, and every column is overwritten from the descriptor. If no
     * row matches, nothing is thrown and the logged count is 0.
     */
    public void update(final PackageDescriptor descriptor) {
        final ContentValues values = toContentValues(descriptor);

        final int affectedRows = getDatabase().update(
                PackageColumns.TABLE_PACKAGES,
                values,
                PackageColumns.COLUMN_ID + "=" + descriptor.getId(),
                null
        );
        logger.debugFormat("[PackageDescriptorStorage][update] - affectedRows: %s", affectedRows);
    }

    public void delete(final long packageDescriptorId) {
        logger.debugFormat("[PackageDescriptorStorage][delete] - begin - packageDescriptorId: %s", packageDescriptorId);

        final int affectedRows = getDatabase().delete(
                PackageColumns.TABLE_PACKAGES,
                PackageColumns.COLUMN_ID + " = " + packageDescriptorId,
                null
        );

        // Anything other than exactly one removed row is logged as a warning, for example 0 when
        // the id is not in the table; no exception is raised.
        if (affectedRows != 1) {
            logger.warningFormat("[PackageDescriptorStorage][delete] - package descriptor deletion failed - descriptor: %s, affectedRows: %s",
                    packageDescriptorId, affectedRows);
        }

        logger.debug("[PackageDescriptorStorage][delete] - end");
    }

    /**
     * Selects all rows with the given name, then filters them in memory. An empty or null version
     * argument places no constraint. internalVersion is compared with the stored version column
     * and externalVersion with the package_version column. For example, ("app", "", "2.0") returns
     * the first "app" row whose installed version is "2.0", or absent if none has it.
     */
    public Optional<PackageDescriptor> findMatching(String packageName, final String internalVersion, final String externalVersion) {
        Cursor cursor = getDatabase().query(
                PackageColumns.TABLE_PACKAGES,
                null,
                "(" + PackageColumns.COLUMN_NAME + " = ?)",
                new String[]{packageName},
                null, null, null);
        try {
            return FluentList.fromCollection(readList(cursor)).findFirst(new Predicate2<PackageDescriptor>() {
                @Override
                public Boolean test(PackageDescriptor source) {
                    return matches(source);
                }

                public Boolean matches(PackageDescriptor source) {
                    // Starts true, so with both versions empty the first row with the name
                    // matches.
                    Boolean match = true;
                    if (!TextUtils.isEmpty(internalVersion)) {
                        match &= (internalVersion.equals(source.getVersion()));
                    }
                    if (!TextUtils.isEmpty(externalVersion)) {
                        match &= (externalVersion.equals(source.getInstalledVersion()));
                    }
                    return match;
                }
            });
        } finally {
            // The list is fully read before the cursor closes in the finally block, so the
            // returned descriptors stay usable.
            cursor.close();
        }
    }

    @NotNull
    public Optional<PackageDescriptor> findByName(@NotNull String packageName) {
        Cursor cursor = getDatabase().query(
                PackageColumns.TABLE_PACKAGES,
                null,
                PackageColumns.COLUMN_NAME + " = ?",
                new String[]{packageName},
                null, null, null);

        try {
            // Names are expected to be unique; two or more rows with the same name fail this state
            // check before anything is returned.
            Preconditions2.checkState(cursor.getCount() <= 1, "More than one package were returned. Count: " + cursor.getCount());

            if (cursor.getCount() == 0) {
                return Optional.absent();
            } else {
                // A fresh cursor sits before the first row, so it must be moved there before
                // readDescriptor reads columns.
                cursor.moveToFirst();
                return Optional.of(readDescriptor(cursor));
            }
        } finally {
            cursor.close();
        }
    }

    @NotNull
    public List<PackageDescriptor> findCompleted() {
        // Completed means the content is downloaded and the status column equals the OK protocol
        // code, passed as a string selection argument.
        Cursor cursor = getDatabase().query(
                PackageColumns.TABLE_PACKAGES,
                null,
                PackageColumns.COLUMN_CONTENT_DOWNLOADED + "=1 AND "
                        + PackageColumns.COLUMN_DS_STATUS + " = ?",
                new String[]{String.valueOf(InstallResult.OK.getProtocolErrorCode())},
                null, null, null);

        final List<PackageDescriptor> result = readList(cursor);
        cursor.close();

        return result;
    }

    /**
     * Walks the cursor from its first row until it is past the last, turning each row into a
     * descriptor. An empty cursor yields an empty list. The caller owns the cursor and must close
     * it.
     */
    List<PackageDescriptor> readList(final Cursor cursor) {
        final List<PackageDescriptor> result = new ArrayList<PackageDescriptor>();

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                result.add(readDescriptor(cursor));
                cursor.moveToNext();
            }
        }

        return result;
    }

    private PackageDescriptor readDescriptor(final Cursor cursor) {
        // Reads the cursor's current row. Columns are looked up by name, so their order in the
        // table does not matter.
        final Long id = cursor.getLong(cursor.getColumnIndex(PackageColumns.COLUMN_ID));
        final String name = cursor.getString(cursor.getColumnIndex(PackageColumns.COLUMN_NAME));
        // The state is stored as the command string written by toContentValues and parsed back
        // here.
        final PackageAction state = PackageAction
                .fromCommandString(cursor.getString(cursor.getColumnIndex(PackageColumns.COLUMN_STATE)));
        final String version = cursor.getString(cursor.getColumnIndex(PackageColumns.COLUMN_VERSION));
        final String installedVersion = cursor.getString(cursor
                .getColumnIndex(PackageColumns.COLUMN_PACKAGE_VERSION));
        final Long installDate = cursor.getLong(cursor.getColumnIndex(PackageColumns.COLUMN_INSTALL_DATE));
        final String packageId = cursor.getString(cursor.getColumnIndex(PackageColumns.COLUMN_PACKAGE_ID));
        final String containerId = cursor.getString(cursor.getColumnIndex(PackageColumns.COLUMN_CONTAINER_ID));
        final int dsStatus = cursor.getInt(cursor.getColumnIndex(PackageColumns.COLUMN_DS_STATUS));
        final int utc = cursor.getInt(cursor.getColumnIndex(PackageColumns.COLUMN_USE_UTC));
        final int order = cursor.getInt(cursor.getColumnIndex(PackageColumns.COLUMN_INSTALL_ORDER));
        // A malformed or unreadable dependencies value yields an empty list rather than failing
        // the whole row.
        final List<PackageDependency> dependencies = PackageDependency.fromJson(cursor.getString(cursor
                .getColumnIndex(PackageColumns.COLUMN_DEPENDENCIES)));

        // Boolean flags are stored as integers, and any positive value reads as true.
        final boolean isBackup = cursor
                .getInt(cursor.getColumnIndex(PackageColumns.COLUMN_IS_BACKUP)) > 0;
        final boolean noUninstall = cursor
                .getInt(cursor.getColumnIndex(PackageColumns.COLUMN_NO_UNINSTALL)) > 0;

        // The download directory is not stored; it is rebuilt on every read from the packages
        // directory and the name.
        String downloadDir = pathProvider.getPackagesDirectory() + name;

        final boolean contentDownloaded = cursor
                .getInt(cursor.getColumnIndex(PackageColumns.COLUMN_CONTENT_DOWNLOADED)) > 0;

        return new PackageDescriptor(
                id,
                name,
                state,
                version,
                installedVersion,
                installDate,
                packageId,
                dsStatus,
                utc,
                noUninstall,
                isBackup,
                order,
                dependencies,
                downloadDir,
                contentDownloaded,
                containerId);
    }

    /**
     * Maps every descriptor field onto its column, so update replaces the whole row rather than
     * only changed fields.
     */
    private static ContentValues toContentValues(final PackageDescriptor descriptor) {
        final ContentValues values = new ContentValues();
        // id is written only when already assigned
        if (descriptor.getId() != null) {
            values.put(PackageColumns.COLUMN_ID, descriptor.getId());
        }
        values.put(PackageColumns.COLUMN_NAME, descriptor.getName());
        // The state is written as its command string, which readDescriptor turns back into a
        // PackageAction.
        values.put(PackageColumns.COLUMN_STATE, descriptor.getState().getCommand());
        values.put(PackageColumns.COLUMN_VERSION, descriptor.getVersion());
        values.put(PackageColumns.COLUMN_PACKAGE_VERSION, descriptor.getInstalledVersion());
        values.put(PackageColumns.COLUMN_INSTALL_DATE, descriptor.getInstallDate());
        values.put(PackageColumns.COLUMN_PACKAGE_ID, descriptor.getPackageId());
        values.put(PackageColumns.COLUMN_DS_STATUS, descriptor.getDsStatus());
        values.put(PackageColumns.COLUMN_USE_UTC, descriptor.getUseUtc());
        values.put(PackageColumns.COLUMN_NO_UNINSTALL, descriptor.isNoUninstall());
        values.put(PackageColumns.COLUMN_IS_BACKUP, descriptor.isBackup());
        values.put(PackageColumns.COLUMN_INSTALL_ORDER, descriptor.getOrder());
        // Written explicitly as 1 or 0 because the finder queries filter on content_downloaded=1.
        values.put(PackageColumns.COLUMN_CONTENT_DOWNLOADED, descriptor.isContentDownloaded() ? 1 : 0);
        // A serialization failure stores the empty string, which fromJson later reads as an empty
        // dependency list.
        values.put(PackageColumns.COLUMN_DEPENDENCIES, PackageDependency.toJson(descriptor.getDependencies()));
        values.put(PackageColumns.COLUMN_CONTAINER_ID, descriptor.getContainer().getContainerId());
        return values;
    }

    private SQLiteDatabase getDatabase() {
        return databaseProvider.getDatabase();
    }

    /**
     * Pending rows are downloaded rows whose state is anything other than the NoAction command,
     * returned in ascending install order.
     */
    public List<PackageDescriptor> findPending() {
        final Cursor cursor = getDatabase().query(PackageColumns.TABLE_PACKAGES,
                null,
                PackageColumns.COLUMN_STATE + " NOT IN (?) " + "AND (" + PackageColumns.COLUMN_CONTENT_DOWNLOADED + "=1)",
                new String[]{PackageAction.NoAction.getCommand()},
                null,
                null,
                PackageColumns.COLUMN_INSTALL_ORDER
        );

        try {
            return readList(cursor);
        } finally {
            cursor.close();
        }
    }

    /***
     * Finds all the packages that have content downloaded
     *
     * @return The list of packages
     */
    public List<PackageDescriptor> findAllDownloaded() {
        // No selection arguments and no ordering, so rows come back in whatever order SQLite
        // returns them.
        final Cursor cursor = getDatabase().query(PackageColumns.TABLE_PACKAGES,
                null,
                PackageColumns.COLUMN_CONTENT_DOWNLOADED + "=1",
                null,
                null,
                null,
                null
        );

        try {
            return readList(cursor);
        } finally {
            cursor.close();
        }
    }

    public void deleteBackups() {
        // This deletes rows whose backup flag is 1, that is the backup rows.
        getDatabase().delete(
                PackageColumns.TABLE_PACKAGES,
                PackageColumns.COLUMN_IS_BACKUP + " = ?",
                new String[] { "1" }
        );
    }

    /**
     * Uses the same is-backup filter as deleteBackups, so after that call this returns an empty
     * list.
     */
    public List<PackageDescriptor> findBackups() {
        final Cursor cursor = getDatabase().query(
                PackageColumns.TABLE_PACKAGES,
                null,
                PackageColumns.COLUMN_IS_BACKUP + " = ?",
                new String[]{"1"},
                null,
                null,
                null
        );
        final List<PackageDescriptor> result = readList(cursor);
        cursor.close();
        return result;
    }

    /**
     * Returned in ascending install order, the same ordering findPending uses.
     */
    public List<PackageDescriptor> findDeferred() {
        final Cursor cursor = getDatabase().query(PackageColumns.TABLE_PACKAGES,
                null,
                // content is downloaded and status is DEFERRED
                "(" + PackageColumns.COLUMN_CONTENT_DOWNLOADED + "=1) AND ("
                        + PackageColumns.COLUMN_DS_STATUS + " = ?)",
                new String[]{String.valueOf(InstallResult.DEFFERED.getProtocolErrorCode())},
                null,
                null,
                PackageColumns.COLUMN_INSTALL_ORDER
        );

        try {
            return readList(cursor);
        } finally {
            cursor.close();
        }
    }

}

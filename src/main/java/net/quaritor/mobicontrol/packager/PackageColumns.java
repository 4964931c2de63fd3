/*
 * Holds the name of the SQLite packages table and the names of its columns as string constants.
 * The storage code uses this one set of names when it builds queries, writes ContentValues and
 * reads cursor columns.
 */
package net.quaritor.mobicontrol.packager;

/**
 * Contains list of columns to use for packages database.
 */
public final class PackageColumns {
    public static final String TABLE_PACKAGES = "packages";

    /**
     * Row key column: inserts return it, and update, delete and readDescriptor address rows by it.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_VERSION = "version";
    public static final String COLUMN_PACKAGE_VERSION = "package_version";
    public static final String COLUMN_INSTALL_DATE = "installDate";
    public static final String COLUMN_PACKAGE_ID = "packageId";
    public static final String COLUMN_DS_STATUS = "ds_status";
    public static final String COLUMN_USE_UTC = "use_utc";
    public static final String COLUMN_NO_UNINSTALL = "noUninstall";
    public static final String COLUMN_IS_BACKUP = "isBackup";
    public static final String COLUMN_INSTALL_ORDER = "install_order";
    public static final String COLUMN_DEPENDENCIES = "dependencies";
    public static final String COLUMN_CONTAINER_ID = "container_id";
    public static final String COLUMN_CONTENT_DOWNLOADED = "content_downloaded";

    /**
     * The private constructor keeps this constants holder from being instantiated elsewhere.
     */
    private PackageColumns() {

    }
}

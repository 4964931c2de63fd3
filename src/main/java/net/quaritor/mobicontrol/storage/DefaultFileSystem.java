/*
 * Implements the FileSystem operations with java.io and android.os calls: reading a whole file,
 * listing, copying and deleting trees, building a FolderInfo tree, and changing mode and owner.
 * copyRecursive walks directories and hands each plain file to copyFile. copyFile first creates
 * any missing parent folders with ensureParentDir and then streams the bytes through copyData.
 * Mode changes (grantPermissions, also reached from makeAccessible) and owner changes (setOwner,
 * also reached from setOwnerByName) both go through FileUtils.setPermissions and count a zero
 * result as success. The injected Logger is the only state, so a call keeps nothing for later
 * calls.
 */
package net.quaritor.mobicontrol.storage;

import android.os.FileUtils;

import com.google.inject.Inject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

import net.quaritor.FolderInfo;
import net.quaritor.comm.FileInfo;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.FilePermission;
import net.quaritor.mobicontrol.util.FileUtils2;
import net.quaritor.mobicontrol.util.FileWrapper;
import net.quaritor.mobicontrol.util.StreamUtils;

import org.jetbrains.annotations.NotNull;

public class DefaultFileSystem implements FileSystem {

    /**
     * Prefix for createTempFile names; File.createTempFile needs at least three characters, and
     * this meets that.
     */
    private static final String TEMP_PREFIX = "mobi";

    private final Logger logger;

    @Inject
    public DefaultFileSystem(final Logger logger) {
        this.logger = logger;
    }

    /**
     * Copies the file into a memory buffer one byte at a time until read returns -1 at end of
     * file; the BufferedInputStream keeps this from costing one system call per byte. Closing a
     * ByteArrayOutputStream has no effect, so toByteArray still returns the collected bytes after
     * the finally block. A missing file throws FileNotFoundException from the constructor, before
     * the try.
     */
    @Override
    public byte[] readBytes(String path) throws IOException {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        final BufferedInputStream input = new BufferedInputStream(new FileInputStream(path));
        try {
            int itemData;

            while ((itemData = input.read()) >= 0) {
                output.write(itemData);
            }
        } finally {
            input.close();
            output.close();
        }
        return output.toByteArray();
    }

    @Override
    public FileWrapper getFileWrapper(String path) {
        return new FileWrapper(new File(path));
    }

    /**
     * Returns whatever File.listFiles gives, including null when the path is not a directory or
     * cannot be read, so callers must check for null.
     */
    @Override
    public File[] listFiles(String path, FilenameFilter filenameFilter) {
        return new File(path).listFiles(filenameFilter);
    }

    @Override
    public void makeAccessible(String path) throws IOException {
        // Uses the path as given; the mode change does not go through a shell, so spaces need no
        // escaping.
        File file = new File(path);
        grantPermissions(file, FilePermission.RWXU_RWXG_RXO);
    }

    /**
     * The parent folders are created first because FileOutputStream cannot create them. If
     * creating them fails, this is only logged, and the later open in copyData throws.
     */
    @Override
    public void copyFile(String sourceFilePath, String destinationFilePath) throws IOException {
        final String tag = DefaultFileSystem.class.getSimpleName();
        logger.debugFormat("[" + tag + "][copyFile] - begin - sourceFilePath: '%s', destinationFilePath: '%s'", sourceFilePath, destinationFilePath);

        ensureParentDir(destinationFilePath);

        // A failed copy is logged by copyData and thrown on to the caller.
        copyData(sourceFilePath, destinationFilePath);

        logger.debug("[" + tag + "][copyFile] - end");
    }

    /**
     * Mirrors a tree depth-first: a directory becomes a directory of the same name at the
     * destination, created only if missing, and each child is copied under it; a plain file goes
     * to copyFile. For example, copying /a to /b with /a/x/y.txt creates /b, then /b/x, then
     * copies /a/x/y.txt to /b/x/y.txt. An existing destination file is truncated and overwritten
     * by FileOutputStream.
     */
    @Override
    public void copyRecursive(File source, File destination) throws IOException {
        if (source.isDirectory()) {
            if (!destination.exists()) {
                destination.mkdir();
            }
            for (String child : source.list()) {
                copyRecursive(new File(source, child), new File(destination, child));
            }
        } else {
            copyFile(source.getPath(), destination.getPath());
        }
    }

    @Override
    public void deleteRecursive(File item) {
        if (item.exists()) {
            // listFiles returns null for a plain file or an unreadable directory; the loop is then
            // skipped.
            File[] children = item.listFiles();
            for (File currentItem : children != null ? children : new File[0]) {
                if (currentItem.isDirectory()) {
                    deleteRecursive(currentItem);
                } else {
                    currentItem.delete();
                }
            }
            item.delete();
        }
    }

    @Override
    public String getRealPath(String path) throws IOException {
        return FileUtils2.detectFileEncoding(path);
    }

    /**
     * Get contents of folder.
     *
     * @param path         Path to directory.
     * @param expandSimKey Whether subfolders are listed recursively.
     * @return FolderInfo with all files that are in that directory.
     * @throws java.io.IOException
     */
    @Override
    public FolderInfo listTree(String path, boolean expandSimKey) throws IOException {

        // An empty FolderInfo for the given path is returned when the path is missing, is not a
        // directory, or cannot be listed.
        FolderInfo result = new FolderInfo(path);
        File item = new File(path);

        if (!item.exists() || !item.isDirectory()) {
            return result;
        }

        String[] childItemList = item.list();
        if (childItemList == null) {
            return result;
        }

        for (String childItemName : childItemList) {
            // Child names are appended directly, so path must already end with a separator:
            // '/sdcard/' plus 'docs' gives '/sdcard/docs', but '/sdcard' would give '/sdcarddocs'.
            String itemPath = path + childItemName;

            if (FileUtils2.isDirectoryPath(itemPath)) {
                // When expanding, each subfolder is listed recursively with a path that ends in a
                // separator, which keeps the rule above for the next level; otherwise the folder
                // is added as an empty FolderInfo placeholder.
                if (expandSimKey) {
                    result.addFolder(listTree(path
                            + FileUtils2.withTrailingSeparator(childItemName), expandSimKey));
                } else {
                    result.addFolder(new FolderInfo(path
                            + FileUtils2.withTrailingSeparator(childItemName)));
                }
            } else {
                result.addFile(FileInfo.fromPath(itemPath));
            }
        }
        return result;
    }

    /**
     * Only the mode is set, because a uid and gid of -1 leave ownership alone.
     * FileUtils.setPermissions returns 0 on success, which becomes true; any other result becomes
     * false, and no exception is thrown.
     */
    @Override
    public boolean grantPermissions(@NotNull final File file, @NotNull final FilePermission permission) {
        logger.debugFormat("[%s][grantPermissions] - new permission %s.", getTag(), permission);

        int mode = permission.getPermission();
        String path = file.getAbsolutePath();
        logger.debugFormat("[%s][grantPermissions] - chmod %d %s.", getTag(), mode, path);
        return FileUtils.setPermissions(path, mode, -1, -1) == 0;
    }

    @Override
    public boolean setOwnerByName(@NotNull final File file, @NotNull final String user) {
        // The same name is looked up as both user and group, so the file gets that name's uid and
        // that name's gid.
        int uid = android.os.Process.getUidForName(user);
        int gid = android.os.Process.getGidForName(user);
        return setOwner(file.getAbsolutePath(), uid, gid);
    }


    @Override
    public boolean setOwner(String path, int uid, int gid) {
        logger.debugFormat("[%s][grantPermissions] chown %d:%d '%s'", getTag(), uid, gid, path);
        return FileUtils.setPermissions(path, -1, uid, gid) == 0;
    }

    @Override
    public File createTempFile(String parent) throws IOException {
        // With a null suffix the JDK uses '.tmp'. The parent directory must already exist, or
        // createTempFile throws IOException. The file is created empty and is not deleted
        // automatically.
        return File.createTempFile(TEMP_PREFIX, null, new File(parent));
    }

    /**
     * getParentFile returns null for a bare name such as 'out.bin', and then nothing is created. A
     * failed mkdirs is logged, not thrown, so the caller fails later when it opens the file.
     */
    private void ensureParentDir(String filePath) {
        File destinationFile = new File(filePath);
        File parentDir = destinationFile.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            final String tag = DefaultFileSystem.class.getSimpleName();
            logger.debugFormat("["
                    + tag
                    + "][createDestinationDir] - target file parent folder doesn't exist - '%s' - creating.", parentDir);

            if (!parentDir.mkdirs()) {
                logger.errorFormat("[" + tag + "][createDestinationDir] - failed to create parent folder - '%s'", parentDir);
            }
        }
    }

    /**
     * Both streams start as null so the finally block can close whichever ones were opened, even
     * if the second open fails. The IOException is logged and rethrown unchanged, and the end log
     * line is reached only after a successful copy.
     */
    private void copyData(String sourceFilePath, String destinationFilePath) throws IOException {
        BufferedInputStream sourceStream = null;
        BufferedOutputStream destinationFileStream = null;
        logger.debugFormat("[%s][copyData] - begin - sourceFilePath: '%s', destinationFilePath: '%s'", getTag(), sourceFilePath, destinationFilePath);
        try {
            sourceStream = new BufferedInputStream(new FileInputStream(sourceFilePath));
            destinationFileStream = new BufferedOutputStream(new FileOutputStream(destinationFilePath));

            StreamUtils.copy(sourceStream, destinationFileStream);
        } catch (IOException exception) {
            logger.errorFormat("[%s][copyData] - failed - %s", getTag(), exception);
            throw exception;
        } finally {
            StreamUtils.closeQuietly(sourceStream);
            StreamUtils.closeQuietly(destinationFileStream);
        }
        logger.debugFormat("[%s][copyData] - end", getTag());
    }

    /**
     * Uses the runtime class, so a subclass logs under its own name; copyFile and ensureParentDir
     * always log under DefaultFileSystem.
     */
    private String getTag() {
        return getClass().getSimpleName();
    }
}

/*
 * Declares the file operations the agent uses: tree listing, recursive copy and delete,
 * single-file copy, owner and mode changes, whole-file reads and temp-file creation. Most
 * operations declare IOException. deleteRecursive, listFiles and getFileWrapper declare none, and
 * the owner and mode setters report failure through a boolean instead.
 */
package net.quaritor.mobicontrol.storage;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import net.quaritor.FolderInfo;
import net.quaritor.mobicontrol.util.FilePermission;
import net.quaritor.mobicontrol.util.FileWrapper;

public interface FileSystem {
    FolderInfo listTree(String folder, boolean expandSimKey) throws IOException;

    void deleteRecursive(File file);

    void copyRecursive(File source, File destinationFolder) throws IOException;

    void copyFile(String sourceFilePath, String destinationFilePath) throws IOException;

    boolean setOwnerByName(File file, String ownerUsername);

    boolean grantPermissions(File file, FilePermission permission);

    boolean setOwner(String file, int owner, int group);

    byte[] readBytes(String filePath) throws IOException;

    File[] listFiles(String path, FilenameFilter filter);

    FileWrapper getFileWrapper(String path);

    void makeAccessible(String path) throws IOException;

    String getRealPath(String path) throws IOException;

    File createTempFile(String parent) throws IOException;
}

/*
 * Loads a snapshot of one file or directory (name, attribute bit flags, last-modified time and
 * size) and serialises it as a fixed-layout binary record. open checks that the path exists and
 * fills every field through load, so callers only receive populated instances. Attributes combine
 * write permission, hidden state, directory type and whether a child directory exists; the last is
 * found by listing with a directories-only WildcardFileFilter. updateReadOnly can mark the file
 * read-only and then refreshes the cached attributes.
 */
package net.quaritor.mobicontrol.remotecontrol.filesystem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.util.TimeUtils;

final class FileSystemObject {
    /**
     * Attribute bits form the first int of writeTo's record; a writable hidden directory with a
     * child directory gives 0x00800012.
     */
    public static final int READ_ONLY = 0x00000001;
    public static final int HIDDEN = 0x00000002;
    public static final int DIRECTORY = 0x00000010;
    public static final int HAS_SUBDIRECTORIES = 0x00800000;

    private static final String ALL_FILES_PATTERN = "*.*";
    /**
     * Padding length for names, shared with FileSystemObjectProperties through getMaxNameLength.
     */
    private static final int MAX_NAME_LENGTH = 260;
    private static final short ARCHIVE = 0x20;

    private String name;
    private long lastModified;
    private int attributes;
    private long size;
    private final File file;

    private FileSystemObject(final File file) {
        this.file = file;
    }

    public static FileSystemObject open(final String path) throws IOException {
        return open(new File(path));
    }

    public static FileSystemObject open(final File file) throws IOException {
        return new FileSystemObject(file).load();
    }

    private FileSystemObject load() throws IOException {
        if (!file.exists()) {
            throw new FileNotFoundException("File '" + file.getPath() + "' not found");
        }

        name = file.getName();
        attributes = computeAttributes();
        lastModified = file.lastModified();
        // File.lastModified returns 0 when the time is unavailable, so 0 is kept instead of being
        // converted.
        if (lastModified != 0) {
            lastModified = TimeUtils.millisToFileTime(lastModified);
        }
        // Directories keep size 0.
        if (!file.isDirectory()) {
            size = file.length();
        }
        return this;
    }

    private boolean hasChildDirectories(String directory) throws FileNotFoundException {
        final File dir = new File(directory);
        if (!dir.exists()) {
            throw new FileNotFoundException("File '" + directory + "' not found");
        }
        // For a path that is not a directory, listFiles returns null, so plain files report no
        // child directories.
        File[] files = dir.listFiles(new WildcardFileFilter(ALL_FILES_PATTERN).setDirectoriesOnly(true));
        return files != null && files.length > 0;
    }

    public int computeAttributes() throws FileNotFoundException {
        int directoryAttrs = 0;

        if (!file.canWrite()) {
            directoryAttrs |= READ_ONLY;
        }

        if (file.isHidden()) {
            directoryAttrs |= HIDDEN;
        }

        if (file.isDirectory()) {
            directoryAttrs |= DIRECTORY;
        }

        if (hasChildDirectories(file.getPath())) {
            directoryAttrs |= HAS_SUBDIRECTORIES;
        }

        return directoryAttrs;
    }

    private boolean hasFlag(int aMask, int aFlag) {
        return (aMask & aFlag) == aFlag;
    }

    public boolean updateReadOnly(int attributes) throws FileNotFoundException {
        boolean isChanged = false;
        // Only the set-read-only direction touches the file; on success the cached attributes are
        // recomputed so writeTo reflects the new state.
        if (hasFlag(attributes, READ_ONLY) && file.canWrite()) {
            isChanged = file.setReadOnly();
        } else if (hasFlag(attributes, READ_ONLY) || file.canWrite()) {
            isChanged = false;
        }

        if (isChanged) {
            this.attributes = computeAttributes();
        }

        return isChanged;
    }


    public long getLastModified() {
        return lastModified;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    /**
     * Order: attributes, two zero longs, last-modified time, size as high then low 32-bit ints, a
     * zero int, then the name padded to MAX_NAME_LENGTH.
     */
    public void writeTo(BinaryBuffer buffer) throws IOException {
        buffer.writeInt(attributes);
        buffer.writeLong(0);
        buffer.writeLong(0);
        buffer.writeLong(lastModified);
        // 5,000,000,000 (0x12A05F200) is written as high int 1, then low int 0x2A05F200.
        buffer.writeInt((int) (size >> 32));
        buffer.writeInt((int) size);
        buffer.writeInt(0);
        buffer.writeFixedString(name, MAX_NAME_LENGTH);
    }

    @Override
    public String toString() {
        return "FileSystemObject{" +
                "attributes=" + attributes +
                ", name='" + name + '\'' +
                ", lastModifiedTime=" + lastModified +
                ", size=" + size +
                '}';
    }

    public static int getMaxNameLength() {
        return MAX_NAME_LENGTH;
    }
}

/*
 * Builds the properties record for one path by reusing FileSystemObject for name, size, attributes
 * and time, then counting the path's direct child directories and files. The counters are
 * package-private because CountingFileFilter, built over this instance, increments them while
 * listFiles walks the entries. writeTo then emits everything in a fixed binary layout.
 */
package net.quaritor.mobicontrol.remotecontrol.filesystem;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import net.quaritor.crypto.BinaryBuffer;

public final class FileSystemObjectProperties {

    private static final short ARCHIVE_ATTRIBUTE = 32;
    private String name;
    private long size;
    private long lastModified;
    private int attributes;

    int subDirectoriesCount;
    int subFilesCount;
    private final FileFilter enumeratorFilter = new CountingFileFilter(this);

    private FileSystemObjectProperties() {
    }

    public static FileSystemObjectProperties fromPath(final String fileName) throws IOException {
        return fromFile(new File(fileName));
    }

    public static FileSystemObjectProperties fromFile(final File file) throws IOException {

        // This plain IOException is thrown before FileSystemObject.open could raise its
        // FileNotFoundException.
        if (!file.exists()) {
            throw new IOException("File not found. path = " + file.getPath());
        }
        final FileSystemObjectProperties props = new FileSystemObjectProperties();
        FileSystemObject fileObject = FileSystemObject.open(file);
        props.name = fileObject.getName();
        props.size = fileObject.getSize();
        // Attributes are computed again because FileSystemObject exposes no getter for its cached
        // value.
        props.attributes = fileObject.computeAttributes();
        props.lastModified = fileObject.getLastModified();

        props.countEntries(file);
        return props;
    }


    private void countEntries(final File file) {
        // Reset first because the filter only increments; for a plain file listFiles returns null
        // without calling the filter, leaving both at 0. The returned array is unused.
        subFilesCount = 0;
        subDirectoriesCount = 0;

        file.listFiles(enumeratorFilter);
    }

    /**
     * Layout: name and an empty string, each padded to the name length, size as high and low ints,
     * a zero long, last-modified time, a zero long, attributes, both counts, and a zero int.
     */
    public void writeTo(final BinaryBuffer buffer) throws IOException {
        buffer.writeFixedString(name, FileSystemObject.getMaxNameLength());
        buffer.writeFixedString("", FileSystemObject.getMaxNameLength());
        buffer.writeInt((int) (size >> 32));
        buffer.writeInt((int) size);
        buffer.writeLong(0);
        buffer.writeLong(lastModified);                                     // last modified time
        buffer.writeLong(0);
        buffer.writeInt(attributes);                                        // attributes
        buffer.writeInt(subDirectoriesCount);                               // sub dirs count
        buffer.writeInt(subFilesCount);                                     // sub files count
        buffer.writeInt(0);
    }

    @Override
    public String toString() {
        return "FileSystemObjectProperties{" +
                "attributes=" + attributes +
                ", name='" + name + '\'' +
                ", size=" + size +
                ", lastModifiedTime=" + lastModified +
                ", subDirectoriesCount=" + subDirectoriesCount +
                ", subFilesCount=" + subFilesCount +
                ", enumeratorFilter=" + enumeratorFilter +
                '}';
    }
}

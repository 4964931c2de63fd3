/*
 * Counts the entries of a directory listing into a FileSystemObjectProperties instance, tallying
 * directories and everything else as files, and accepts every entry.
 */
package net.quaritor.mobicontrol.remotecontrol.filesystem;

import java.io.File;
import java.io.FileFilter;

class CountingFileFilter implements FileFilter {
    final FileSystemObjectProperties owner;

    CountingFileFilter(final FileSystemObjectProperties owner) {
        this.owner = owner;
    }

    @Override
    public boolean accept(final File file) {
        if (file.isDirectory()) {
            ++owner.subDirectoriesCount;
        } else {
            ++owner.subFilesCount;
        }

        return true;
    }
}

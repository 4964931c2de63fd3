/*
 * Accepts only subdirectories not already known to be undeletable, so that deleteSubFolders never
 * revisits a directory that failed to delete.
 */
package net.quaritor.mobicontrol.contentmgmt;

import java.io.File;
import java.io.FileFilter;
import java.util.Set;

class DirectoryFilter implements FileFilter {

    private final Set<File> directories;

    DirectoryFilter(Set<File> directories) {
        this.directories = directories;
    }

    @Override
    public boolean accept(File pathname) {
        return pathname.isDirectory() && !directories.contains(pathname);
    }
}

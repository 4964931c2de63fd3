/*
 * Normalises client paths to the platform separator and splits a path into its last component and
 * its parent. normalizePath maps backslashes and doubled slashes to File.separator, forces a
 * leading separator and drops a trailing one; fromPath then cuts at the last separator.
 */
package net.quaritor.mobicontrol.remotecontrol.filesystem;

import java.io.File;
import java.security.InvalidParameterException;

final class SplitPath {

    private static final String EMPTY = "";
    private static final String BACKSLASH = "\\";
    private static final String DOUBLE_SLASH = "//";

    private final String name;
    private final String parent;

    private SplitPath(String name, String parent) {
        this.name = name;
        this.parent = parent;
    }

    /**
     * With '/' as separator, dir\sub\ becomes dir/sub/, then /dir/sub/, then /dir/sub.
     */
    public static String normalizePath(String path) {
        return removeTrailingSeparator(
                ensureLeadingSeparator(
                        path
                                .replace(BACKSLASH, File.separator)
                                .replace(DOUBLE_SLASH, File.separator)));
    }

    private static String ensureLeadingSeparator(String path) {
        return !path.startsWith(File.separator) ? File.separator + path : path;
    }

    private static String removeTrailingSeparator(String path) {
        // The length check keeps the root "/" intact.
        return path.endsWith(File.separator) && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
    }

    private static boolean isSeparator(String path) {
        return path.equalsIgnoreCase(File.separator);
    }

    public static SplitPath fromPath(String path) {
        if (path == null || path.length() == 0) {
            throw new InvalidParameterException("Invalid path parameter. path = " + path);
        }
        // The root splits into an empty name with the root as parent.
        if (isSeparator(path)) {
            return new SplitPath(EMPTY, path);
        }
        final int lastIndexOfSeparator = path.lastIndexOf(File.separator);
        final String name = path.substring(lastIndexOfSeparator + 1, path.length());
        // "/dir/file.txt" gives name "file.txt" and parent "/dir"; both "/file" and "file" leave
        // an empty parent, which becomes the root.
        final String parentPath = path.substring(0, Math.max(0, lastIndexOfSeparator));
        String parent = parentPath.isEmpty() ? File.separator : parentPath;
        return new SplitPath(name, parent);
    }

    public String getName() {
        return name;
    }

    public String getParent() {
        return parent;
    }
}

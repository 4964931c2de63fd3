/*
 * Rewrites package paths by replacing each backslash with File.separator.
 */
package net.quaritor.mobicontrol.packager.pcg;

import java.io.File;

public final class PathUtils {
    private PathUtils() {
    }

    static String normalizePath(final String s) {
        return s.replaceAll("\\\\", File.separator);
    }
}

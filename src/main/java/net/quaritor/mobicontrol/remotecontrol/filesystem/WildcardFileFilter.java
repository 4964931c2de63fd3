/*
 * Matches file names against a wildcard pattern translated to a regular expression, and can
 * optionally reject anything that is not a directory.
 */
package net.quaritor.mobicontrol.remotecontrol.filesystem;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class WildcardFileFilter implements FileFilter {
    private final Pattern pattern;
    private boolean directoriesOnly;

    public WildcardFileFilter setDirectoriesOnly(boolean directoriesOnly) {
        this.directoriesOnly = directoriesOnly;
        return this;
    }

    public WildcardFileFilter(String wildCardString) {
        pattern = Pattern.compile(toRegex(wildCardString));
        directoriesOnly = false;
    }

    /**
     * '?' becomes one arbitrary character and '*' becomes any run; "*.*" turns into ".*..*", which
     * matches any name of at least one character.
     */
    private static String toRegex(String wildCard) {
        return wildCard
                .replaceAll("\\.", "\\.")
                .replaceAll("\\?", ".")
                .replaceAll("\\*", ".*");
    }

    @Override
    public boolean accept(File file) {
        if (directoriesOnly && !file.isDirectory()) {
            return false;
        }
        // matches() requires the whole name to fit, not just a substring.
        Matcher matcher = pattern.matcher(file.getName());
        return matcher.matches();
    }
}

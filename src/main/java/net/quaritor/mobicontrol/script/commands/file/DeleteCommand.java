package net.quaritor.mobicontrol.script.commands.file;

import com.google.inject.Inject;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.util.FileUtils2;

/**
 * "del path": deletes a file; the file name may hold the wildcards '*' and '?'.
 */
public class DeleteCommand implements Command {

    public static final String NAME = "del";

    private final Logger logger;

    @Inject
    public DeleteCommand(final Logger logger) {
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] args) {
        if (args.length < 1) {
            logger.errorFormat("[DeleteCommand][execute] not enough parameters for %s", NAME);
            return CommandResult.failure();
        }
        final File target = new File(FileUtils2.normalizeSlashes(args[0]));
        final String name = target.getName();
        // Without wildcards, only an existing regular file is deleted; a folder or a missing path
        // gives failure.
        if (name.indexOf('*') < 0 && name.indexOf('?') < 0) {
            return target.isFile() && target.delete() ? CommandResult.success() : CommandResult.failure();
        }
        // Wildcards apply to the last name only, never to folders earlier in the path.
        final File folder = target.getParentFile();
        final Pattern pattern = toPattern(name);
        // A bare name has no parent, and listFiles returns null for a missing folder; both end as
        // success with nothing deleted.
        final File[] files = folder == null ? null : folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(final File dir, final String fileName) {
                return pattern.matcher(fileName).matches();
            }
        });
        boolean result = true;
        if (files != null) {
            for (File file : files) {
                // Matching folders are skipped. One failed delete fails the command, but the
                // remaining files are still tried.
                if (file.isFile() && !file.delete()) {
                    logger.errorFormat("[DeleteCommand][execute] failed to delete %s", file);
                    result = false;
                }
            }
        }
        return result ? CommandResult.success() : CommandResult.failure();
    }

    /**
     * Example: "log?.*" becomes \Ql\E\Qo\E\Qg\E.\Q.\E.*, which matches "LOG1.txt" but not
     * "log12.txt", since the whole name must match, ignoring case.
     */
    private static Pattern toPattern(final String wildcard) {
        final StringBuilder regex = new StringBuilder();
        for (char c : wildcard.toCharArray()) {
            if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else {
                // Every other character is quoted, so regex metacharacters in file names match
                // literally.
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
    }
}

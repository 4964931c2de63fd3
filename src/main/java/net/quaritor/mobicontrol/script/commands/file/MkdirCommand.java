package net.quaritor.mobicontrol.script.commands.file;

import com.google.inject.Inject;

import java.io.File;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.util.FileUtils2;

/**
 * "mkdir path" / "md path": creates the folder and any missing parents.
 */
public class MkdirCommand implements Command {

    public static final String NAME = "mkdir";

    private final Logger logger;

    @Inject
    public MkdirCommand(final Logger logger) {
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] args) {
        if (args.length < 1) {
            logger.errorFormat("[MkdirCommand][execute] not enough parameters for %s", NAME);
            return CommandResult.failure();
        }
        final File folder = new File(FileUtils2.normalizeSlashes(args[0]));
        // An existing folder counts as success. mkdirs returns false when the path is a file or
        // cannot be created.
        return folder.isDirectory() || folder.mkdirs() ? CommandResult.success() : CommandResult.failure();
    }
}

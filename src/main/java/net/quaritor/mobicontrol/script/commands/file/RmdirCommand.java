package net.quaritor.mobicontrol.script.commands.file;

import com.google.inject.Inject;

import java.io.File;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.storage.FileSystem;
import net.quaritor.mobicontrol.util.FileUtils2;

/**
 * "rmdir path" / "rd path": removes the folder with everything in it.
 */
public class RmdirCommand implements Command {

    public static final String NAME = "rmdir";

    private final FileSystem fileSystem;
    private final Logger logger;

    @Inject
    public RmdirCommand(final FileSystem fileSystem, final Logger logger) {
        this.fileSystem = fileSystem;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] args) {
        if (args.length < 1) {
            logger.errorFormat("[RmdirCommand][execute] not enough parameters for %s", NAME);
            return CommandResult.failure();
        }
        final File folder = new File(FileUtils2.normalizeSlashes(args[0]));
        // A missing path or a plain file fails before anything is removed.
        if (!folder.isDirectory()) {
            logger.errorFormat("[RmdirCommand][execute] no such folder %s", folder);
            return CommandResult.failure();
        }
        fileSystem.deleteRecursive(folder);
        // The result of deleteRecursive is not used; success is judged by the folder being gone,
        // so a partial delete reports failure.
        return folder.exists() ? CommandResult.failure() : CommandResult.success();
    }
}

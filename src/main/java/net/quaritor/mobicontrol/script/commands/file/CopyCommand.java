package net.quaritor.mobicontrol.script.commands.file;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.storage.FileSystem;
import net.quaritor.mobicontrol.util.FileUtils2;

/**
 * "copy source destination": copies a file; a destination folder receives the file under its own
 * name.
 */
public class CopyCommand implements Command {

    public static final String NAME = "copy";

    private final FileSystem fileSystem;
    private final Logger logger;

    @Inject
    public CopyCommand(final FileSystem fileSystem, final Logger logger) {
        this.fileSystem = fileSystem;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] args) {
        if (args.length < 2) {
            logger.errorFormat("[CopyCommand][execute] not enough parameters for %s", NAME);
            return CommandResult.failure();
        }
        // Both paths go through the same slash normalization before any check.
        final File source = new File(FileUtils2.normalizeSlashes(args[0]));
        File destination = new File(FileUtils2.normalizeSlashes(args[1]));
        // Only a regular file can be copied; a folder or a missing source fails here.
        if (!source.isFile()) {
            logger.errorFormat("[CopyCommand][execute] no such file %s", source);
            return CommandResult.failure();
        }
        // Example: "copy /a/x.txt /b", where /b is a folder, writes /b/x.txt.
        if (destination.isDirectory()) {
            destination = new File(destination, source.getName());
        }
        try {
            final File parent = destination.getParentFile();
            // Missing parent folders are created first. The result of mkdirs is ignored; the copy
            // is tried either way.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            fileSystem.copyFile(source.getPath(), destination.getPath());
            return CommandResult.success();
        } catch (IOException e) {
            logger.errorFormat("[CopyCommand][execute] failed to copy %s to %s", source, destination, e);
            return CommandResult.failure();
        }
    }
}

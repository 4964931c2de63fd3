package net.quaritor.mobicontrol.ftp;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.util.FileUtils2;

/**
 * "ftp ftp://[user[:password]@]host[:port]/path localpath": downloads the remote file to the
 * device.
 */
public class FtpCommand implements Command {

    public static final String NAME = "ftp";

    private final FileDownloader downloader;
    private final Logger logger;

    @Inject
    public FtpCommand(final FileDownloader downloader, final Logger logger) {
        this.downloader = downloader;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] args) {
        // Arguments past the second are ignored.
        if (args.length < 2) {
            logger.errorFormat("[FtpCommand][execute] not enough parameters for %s", NAME);
            return CommandResult.failure();
        }
        // Slashes in the local path are normalised; the URL is passed on unchanged.
        return downloader.download(args[0], FileUtils2.normalizeSlashes(args[1]))
                ? CommandResult.success()
                : CommandResult.failure();
    }
}

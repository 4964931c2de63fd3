/*
 * Runs the wipeapplication command. The first argument, unquoted, names a package whose data
 * ApplicationService wipes. A true result maps to success. A false result, a missing argument or
 * an ApplicationServiceException each map to failure, so execute does not pass that exception on.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.util.StringUtils;

public class WipeApplicationCommand implements Command {
    public static final String NAME = "wipeapplication";
    private final ApplicationService applicationService;
    private final Logger logger;

    @Inject
    WipeApplicationCommand(ApplicationService applicationService, Logger logger) {
        this.applicationService = applicationService;
        this.logger = logger;
    }

    /**
     * Keeps the checked ApplicationServiceException inside the command: it is logged with its
     * stack trace and turned into a failure result.
     */
    @Override
    public CommandResult execute(String[] args) {
        CommandResult result;
        try {
            result = executeInternal(args);
        } catch (ApplicationServiceException e) {
            logger.error("[WipeApplicationCommand][execute] - failed!", e);
            result = CommandResult.failure();
        }
        return result;
    }

    private CommandResult executeInternal(final String[] args) throws ApplicationServiceException {
        CommandResult result;
        // Arguments after the first are ignored. With none there is no package to wipe.
        if (args.length == 0) {
            logger.errorFormat("Invalid number of parameters for", NAME);
            result = CommandResult.failure();
        } else {
            String packageName = StringUtils.unquote(args[0]);

            // Both branches log at info level, so a refused wipe still leaves a trace with the
            // package name.
            if (applicationService.wipeApplicationData(packageName)) {
                logger.info("Wiped '" + packageName + "' data");
                result = CommandResult.success();
            } else {
                logger.info("Failed to wipe '" + packageName + "' data");
                result = CommandResult.failure();
            }
        }
        return result;
    }

}

package net.quaritor.mobicontrol.appcontrol.command;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandException;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;

/**
 * "uninstall package [container:id]": the first argument names the package; an argument starting
 * with "container:" names the container, otherwise the default container is used.
 */
public abstract class BaseUninstallCommand implements Command {

    /**
     * No colon here; the colon is checked separately below.
     */
    private static final String CONTAINER_PREFIX = "container";

    private final Logger logger;

    protected BaseUninstallCommand(@NotNull final Logger logger) {
        this.logger = logger;
    }

    protected Logger getLogger() {
        return logger;
    }

    @Override
    public CommandResult execute(final String[] args) throws CommandException {
        // With no arguments at all there is nothing to uninstall, so the command fails instead of
        // throwing.
        if (args.length < 1) {
            logger.errorFormat("[%s][execute] package name for uninstall hasn't been recognized", getClass().getSimpleName());
            return CommandResult.failure();
        }
        final String packageName = StringUtils.unquote(args[0]);
        // Used when no container argument is given.
        String containerId = Container.EMPTY_ID;
        for (int i = 1; i < args.length; i++) {
            // Only the first matching argument counts. For "container:abc" the id is "abc"; for
            // "container:a:b" it is "a".
            if (args[i].startsWith(CONTAINER_PREFIX) && args[i].indexOf(':') > 0) {
                containerId = args[i].split(":")[1];
                break;
            }
        }
        uninstallApplication(packageName, containerId);
        return CommandResult.success();
    }

    protected abstract void uninstallApplication(String packageName, String containerId) throws CommandException;
}

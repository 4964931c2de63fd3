/*
 * Script command that switches firewall enforcement on or off for a container. execute parses the
 * state and the optional container id into a FirewallProxyStateArguments holder. It passes them to
 * FirewallSettingsProcessor.setContainerEnabled, which calls setFirewallEnabled on the container's
 * FirewallManager through the admin pipeline and posts a status message. Parse errors and a failed
 * manager lookup both return CommandResult.failure.
 */
package net.quaritor.mobicontrol.firewall;

import android.content.Context;

import com.google.inject.Inject;

import java.util.Arrays;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.container.PolicyManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.CommandResult;

import org.jetbrains.annotations.NotNull;

public class FirewallProxyStateCommand extends FirewallCommandBase {

    public static final String COMMAND_NAME = "setfirewallproxystate";

    private final FirewallSettingsProcessor settingsProcessor;

    @Inject
    public FirewallProxyStateCommand(@NotNull final PolicyManager containerManager, @NotNull final MessageBus dsMessenger, @NotNull final AdminContext adminContext, @NotNull final Context context,
                                     @NotNull final FirewallSettingsProcessor settingsProcessor, @NotNull final Logger logger) {
        super(containerManager, dsMessenger, adminContext, context, logger);
        this.settingsProcessor = settingsProcessor;
    }

    /**
     * execute firewall proxy state set command.
     *
     * @param arguments - command arguments:
     *                  - 0 - firewall server state. 1 - enabled, 0 - disabled
     *                  - 1 - container id (optional)
     * @return {@link CommandResult} {@link CommandResult#success()} on success<br>
     * {@link CommandResult#failure()} if arguments number or type isn't supported<br>
     */
    @Override
    public CommandResult execute(String[] arguments) {
        getLogger().debugFormat("[FirewallProxyStateCommand][execute] - begin - arguments: %s", Arrays.toString(arguments));

        CommandResult result;

        FirewallProxyStateArguments args = parseArguments(arguments);
        if (args == null) {
            result = CommandResult.failure();
        } else if (settingsProcessor.setContainerEnabled(args.containerId, args.enabled)) {
            getLogger().debug("[FirewallProxyStateCommand][execute] - end - OK");
            result = CommandResult.success();
        } else {
            getLogger().warning("[FirewallProxyStateCommand][getFirewallManager] Failed looking up firewall manager ..");
            result = CommandResult.failure();
        }

        return result;
    }

    /**
     * Returns null when no argument is given or the first one is not an integer. A second
     * argument, if present, becomes the container id; otherwise the empty id is used.
     */
    private FirewallProxyStateArguments parseArguments(final String[] arguments){
        FirewallProxyStateArguments result = null;

        FirewallProxyStateArguments args = new FirewallProxyStateArguments(this);
        int argumentCount = arguments.length;

        if (argumentCount < 1) {
            getLogger().warning("[FirewallProxyStateCommand][execute] - not enough arguments to execute command");
        } else {
            try {
                // Any integer other than STATE_ON disables: "1" enables, while "0", "2" or "7" all
                // give false. A non-numeric value such as "on" throws and yields null.
                args.enabled = Integer.parseInt(arguments[0]) == FirewallProxyCommand.STATE_ON;
            } catch (NumberFormatException e) {
                getLogger().warning("[FirewallProxyStateCommand][execute] - port argument should be integer");
                return result;
            }
            args.containerId = "";
            if (argumentCount > 1) {
                args.containerId = arguments[1];
            }
            result = args;
        }
        return result;
    }
}

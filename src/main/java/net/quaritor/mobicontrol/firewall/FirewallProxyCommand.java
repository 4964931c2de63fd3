/*
 * Script command that sets a container's firewall proxy host and port. execute checks the string
 * arguments and turns them into a FirewallProxyArguments holder. It then passes them to
 * FirewallSettingsProcessor.setProxy, which looks up the container's FirewallManager and queues
 * the change on the admin pipeline. A failed parse and a failed manager lookup both give
 * CommandResult.failure.
 */
package net.quaritor.mobicontrol.firewall;

import android.content.Context;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.Arrays;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.container.PolicyManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.CommandResult;

import org.jetbrains.annotations.NotNull;

/**
 * Firewall setup proxy command
 */
public class FirewallProxyCommand extends FirewallCommandBase {

    public static final String COMMAND_NAME = "setfirewallproxy";
    /**
     * Integer codes for a state argument; FirewallProxyStateCommand compares its parsed value with
     * STATE_ON, so only 1 counts as on.
     */
    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;
    public static final int STATE_UNKNOWN = 2;

    private final FirewallSettingsProcessor settingsProcessor;

    @Inject
    public FirewallProxyCommand(@NotNull final PolicyManager containerManager, @NotNull final MessageBus dsMessenger, @NotNull final AdminContext adminContext, @NotNull final Context context, @NotNull final Logger logger, @NotNull final FirewallSettingsProcessor settingsProcessor) {
        super(containerManager, dsMessenger, adminContext, context, logger);
        this.settingsProcessor = settingsProcessor;
    }

    /**
     * execute firewall proxy set command.
     *
     * @param arguments - command arguments:
     *                  - 0 - firewall server host
     *                  - 1 - firewall server port
     *                  - 2 - container id (optional)
     * @return {@link CommandResult} {@link CommandResult#success()} on success<br>
     * {@link CommandResult#failure()} if arguments number or type isn't supported<br>
     */
    @Override
    public CommandResult execute(String[] arguments) {
        getLogger().debugFormat("[FirewallProxyCommand][execute] - begin - arguments: %s", Arrays.toString(arguments));

        CommandResult result;

        FirewallProxyArguments args = parseArguments(arguments);
        if (args == null) {
            result = CommandResult.failure();
        } else if (settingsProcessor.setProxy(args.containerId, args.host, args.port)) {
            getLogger().debug("[FirewallProxyCommand][execute] - end - OK");
            result = CommandResult.success();
        } else {
            getLogger().warning("[FirewallProxyCommand][getFirewallManager] Failed looking up firewall manager ..");
            result = CommandResult.failure();
        }
        return result;
    }

    /**
     * Returns null on any invalid input, so execute only checks for null. Example: {"host1",
     * "8080"} gives host host1, port 8080 and container id ""; {"host1", "8080", "c1"} sets
     * container id c1; {"host1", "abc"} or {"host1", "0"} returns null. Arguments past the third
     * are ignored.
     */
    private FirewallProxyArguments parseArguments(final String[] arguments){
        FirewallProxyArguments result = null;

        FirewallProxyArguments args = new FirewallProxyArguments(this);
        int argumentCount = arguments.length;

        if (argumentCount < 2) {
            getLogger().warning("[FirewallProxyCommand][execute] - not enough arguments to execute command");
        } else {
            args.host = arguments[0];
            if (TextUtils.isEmpty(args.host)) {
                getLogger().warning("[FirewallProxyCommand][execute] - host argument can't be empty");
            } else {
                try {
                    args.port = Integer.parseInt(arguments[1]);
                } catch (NumberFormatException e) {
                    getLogger().warning("[FirewallProxyCommand][execute] - port argument should be integer");
                    // Returns early because result is still null at this point, which skips the
                    // port range check.
                    return result;
                }
                if (args.port <= 0) {
                    getLogger().errorFormat("[FirewallProxyCommand][execute] - port number must be > 0");
                } else {
                    // An empty id stands for the device itself, and describeContainer labels it
                    // with the device name in the status message.
                    args.containerId = "";
                    if (argumentCount > 2) {
                        args.containerId = arguments[2];
                    }
                    result = args;
                }
            }
        }
        return result;
    }
}

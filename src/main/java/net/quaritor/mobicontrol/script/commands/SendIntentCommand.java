package net.quaritor.mobicontrol.script.commands;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import java.net.URISyntaxException;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;

/**
 * "sendintent -a uri" starts an activity, "sendintent -b uri" sends a broadcast; the intent is
 * written in the intent URI form ("intent:#Intent;action=...;end").
 */
public class SendIntentCommand implements Command {

    public static final String NAME = "sendintent";

    private static final String ACTIVITY_FLAG = "-a";
    private static final String BROADCAST_FLAG = "-b";

    private final Context context;
    private final Logger logger;

    @Inject
    public SendIntentCommand(final Context context, final Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] args) {
        // Both the option (-a or -b) and the intent URI are required; arguments past the second
        // are ignored.
        if (args.length < 2) {
            logger.errorFormat("[SendIntentCommand][execute] not enough parameters for %s", NAME);
            return CommandResult.failure();
        }
        final Intent intent;
        try {
            // URI_INTENT_SCHEME reads the "intent:" form, so action, component, flags and extras
            // all come from the URI text itself.
            intent = Intent.parseUri(args[1], Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            logger.errorFormat("[SendIntentCommand][execute] invalid intent %s", args[1], e);
            return CommandResult.failure();
        }
        try {
            // The option is compared without regard to case, so "-A" and "-B" work too.
            if (ACTIVITY_FLAG.equalsIgnoreCase(args[0])) {
                // Starting an activity from a context that is not an activity requires NEW_TASK;
                // without it startActivity throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (BROADCAST_FLAG.equalsIgnoreCase(args[0])) {
                context.sendBroadcast(intent);
            } else {
                logger.errorFormat("[SendIntentCommand][execute] unknown option %s", args[0]);
                return CommandResult.failure();
            }
        } catch (ActivityNotFoundException e) {
            logger.errorFormat("[SendIntentCommand][execute] failed to send %s", args[1], e);
            return CommandResult.failure();
        }
        return CommandResult.success();
    }
}

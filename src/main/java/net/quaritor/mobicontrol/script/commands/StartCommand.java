package net.quaritor.mobicontrol.script.commands;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;

/**
 * "start package" launches the application's launcher activity; "start package/activity" starts
 * that activity.
 */
public class StartCommand implements Command {

    public static final String NAME = "start";

    private final Context context;
    private final Logger logger;

    @Inject
    public StartCommand(final Context context, final Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] args) {
        if (args.length < 1) {
            logger.errorFormat("[StartCommand][execute] not enough parameters for %s", NAME);
            return CommandResult.failure();
        }
        final String target = args[0];
        final Intent intent;
        // A slash after at least one character means package/activity; a leading slash, as in
        // "/x", falls through to the package lookup.
        if (target.indexOf('/') > 0) {
            intent = new Intent(Intent.ACTION_MAIN);
            // unflattenFromString expands "pkg/.Activity" with the package name; for "pkg/" it
            // returns null and the intent is left with no component.
            intent.setComponent(ComponentName.unflattenFromString(target));
        } else {
            // Null when the package is not installed or has no launcher activity; that case is
            // reported just below.
            intent = context.getPackageManager().getLaunchIntentForPackage(target);
        }
        if (intent == null) {
            logger.errorFormat("[StartCommand][execute] nothing to start for %s", target);
            return CommandResult.failure();
        }
        // Added to both kinds of intent, as starting from a context that is not an activity
        // requires it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return CommandResult.success();
        } catch (ActivityNotFoundException e) {
            logger.errorFormat("[StartCommand][execute] failed to start %s", target, e);
            return CommandResult.failure();
        }
    }
}

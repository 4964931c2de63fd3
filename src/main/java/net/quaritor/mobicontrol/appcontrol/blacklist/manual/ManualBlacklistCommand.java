/*
 * Parses script arguments whose first word selects a blacklist action, and forwards each change to
 * the PollingBlacklistManager with this command's name as the source. The on and off actions
 * always call applyBlacklistSettings. Changes to the lists call it only while this source is
 * enabled. A MobiControlException raised while processing is logged and turned into a failure
 * result; any other exception propagates.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import com.google.inject.Inject;

import java.util.Set;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;

/**
 * Script command named 'manualblacklist'. This command is responsible to execute corresponding manual blacklist
 * actions (on/off/add/remove/list/reset/addallowed/removeallowed).
 */
public class ManualBlacklistCommand implements Command {

    /**
     * Used both as the script command name and as the source argument in every per-source call to
     * the manager.
     */
    public static final String NAME = "manualblacklist";

    private final Logger logger;
    private final PollingBlacklistManager pollingBlacklistProcessor;

    @Inject
    public ManualBlacklistCommand(final Logger logger, final PollingBlacklistManager pollingBlacklistProcessor) {
        this.logger = logger;
        this.pollingBlacklistProcessor = pollingBlacklistProcessor;
    }

    @Override
    public CommandResult execute(final String[] args) {
        CommandResult result;
        try {
            logger.debugFormat("executing %s %s command..", NAME, args);
            result = doProcess(args);
        } catch (MobiControlException exception) {
            logger.error("Exception executing manualblacklist command failed:", exception);
            result = CommandResult.failure();
        }
        return result;
    }

    private CommandResult doProcess(final String[] args) throws MobiControlException {
        CommandResult result;
        // An empty argument array fails. A first word that matches none of the actions falls
        // through and still reports success.
        if (args.length < 1) {
            logger.errorFormat("not enough parameters for %s: %s", NAME, args);
            result = CommandResult.failure();
        } else {
            // Lowercasing makes the action word case-insensitive, so "ON" and "On" both enable.
            final String command = args[0].toLowerCase();
            if ("on".equals(command)) {
                turnOnApplicationBlacklist();
            } else if ("off".equals(command)) {
                turnOffApplicationBlacklist();
            } else if ("add".equals(command)) {
                addBlacklistedPackages(args);
            } else if ("remove".equals(command)) {
                removeBlacklistedPackages(args);
            } else if ("list".equals(command)) {
                logBlacklistedPackages();
            } else if ("reset".equals(command)) {
                resetBlacklist();
            } else if ("addallowed".equals(command)) {
                addAllowedActivity(args);
            } else if ("removeallowed".equals(command)) {
                removeAllowedActivity(args);
            }
            logger.debugFormat("completed %s command", NAME);
            result = CommandResult.success();
        }
        return result;
    }

    /**
     * Resets the manager, then disables this source, which also calls applyBlacklistSettings.
     */
    private void resetBlacklist() {
        pollingBlacklistProcessor.reset();
        turnOffApplicationBlacklist();
    }

    /**
     * Builds a list with a semicolon after each entry in the set's iteration order; for example,
     * {a, b} logs "Blacklisted packages: a;b;".
     */
    private void logBlacklistedPackages() {
        final Set<String> listOfBlockedPackages = pollingBlacklistProcessor.getListOfBlockedPackages();
        final StringBuilder builder = new StringBuilder();
        for (final String listOfBlockedPackage : listOfBlockedPackages) {
            builder.append(listOfBlockedPackage).append(';');
        }
        logger.info("Blacklisted packages: " + builder);
    }

    /**
     * The flag is set before applyBlacklistSettings runs. Unlike the list edits, on and off apply
     * without checking the enabled state.
     */
    private void turnOnApplicationBlacklist() {
        pollingBlacklistProcessor.setEnabled(NAME, true);
        pollingBlacklistProcessor.applyBlacklistSettings();
        logger.debug("Application Black List turned On");
    }

    private void turnOffApplicationBlacklist() {
        pollingBlacklistProcessor.setEnabled(NAME, false);
        pollingBlacklistProcessor.applyBlacklistSettings();
        logger.debug("Application Black List turned Off");
    }

    private void addBlacklistedPackages(final String[] args) {
        logger.debugFormat("Adding to the Black list packages: args.length[%d]", args.length);
        addToBlacklist(args);
    }

    private void removeBlacklistedPackages(final String[] args) {
        logger.debugFormat("Removing from the Black list packages: args.length[%d]", args.length);
        removeFromBlacklist(args);
    }

    /**
     * Index 0 holds the action word, so entries start at index 1. With only the action word
     * present, nothing is added, but the enabled check still runs.
     */
    private void addToBlacklist(final String[] args) {
        for (int j = 1, len = args.length; j < len; ++j) {
            pollingBlacklistProcessor.addBlockedPackage(NAME, args[j]);
        }
        // The change is pushed to the live checker only while this source is enabled; otherwise no
        // apply call is made.
        if (pollingBlacklistProcessor.isEnabled(NAME)) {
            pollingBlacklistProcessor.applyBlacklistSettings();
        }
    }

    private void removeFromBlacklist(final String[] args) {
        for (int j = 1, len = args.length; j < len; ++j) {
            pollingBlacklistProcessor.removeBlockedPackage(NAME, args[j]);
        }
        if (pollingBlacklistProcessor.isEnabled(NAME)) {
            pollingBlacklistProcessor.applyBlacklistSettings();
        }
    }

    /**
     * Allowed activities take no source, yet whether they are applied still depends on this
     * command's source being enabled.
     */
    private void addAllowedActivity(final String[] args) {
        for (int j = 1, len = args.length; j < len; ++j) {
            pollingBlacklistProcessor.addAllowedActivity(args[j]);
        }
        if (pollingBlacklistProcessor.isEnabled(NAME)) {
            pollingBlacklistProcessor.applyBlacklistSettings();
        }
    }

    private void removeAllowedActivity(final String[] args) {
        for (int j = 1, len = args.length; j < len; ++j) {
            pollingBlacklistProcessor.removeAllowedActivity(args[j]);
        }
        if (pollingBlacklistProcessor.isEnabled(NAME)) {
            pollingBlacklistProcessor.applyBlacklistSettings();
        }
    }

}

/*
 * Runs a script command that resets the key store credentials, unlocks the key store, or reports
 * its state, depending on the flags in the argument array. "-r" is checked first and wins over
 * everything else. "-p" followed by a value unlocks with that password, and "-p" with no usable
 * value requests an unlock instead. With neither flag, the current state is posted on the message
 * bus as an INFO event-log message. Each action branch turns the manager's boolean into success or
 * failure, while the state branch always succeeds.
 */
package net.quaritor.mobicontrol.device.security.keystore;

import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.device.security.KeyStoreManager;
import net.quaritor.mobicontrol.device.security.KeyStoreState;
import net.quaritor.mobicontrol.dsmessage.DsMessage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;

import org.jetbrains.annotations.NotNull;

public class KeyStoreCommand implements Command {
    public final static String KEYSTORE_NAME = "__keystore";
    private static final String RESET_FLAG = "-r";
    private static final String PASSWORD_FLAG = "-p";

    private final KeyStoreManager security;
    private final MessageBus messageBus;
    private final Logger logger;

    @Inject
    public KeyStoreCommand(@NotNull final KeyStoreManager security, @NotNull final MessageBus messageBus, @NotNull final Logger logger) {
        this.security = security;
        this.messageBus = messageBus;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(String[] arguments) {
        CommandResult result;
        // This uses exact, case-sensitive matching, so "-R" does not reset. For {"-p","x","-r"}
        // the reset still runs, because this check comes before the password check.
        if (Arrays.asList(arguments).contains(RESET_FLAG)) { // reset
            logger.info("[KeyStoreCommand] - resetting keystore ..");
            result = security.resetCredentials() ? CommandResult.success() : CommandResult.failure();
        } else {
            final List<String> argsList = Arrays.asList(arguments);
            if (argsList.contains(PASSWORD_FLAG)) { // unlock with password
                final String password = extractPassword(argsList);
                // A missing or empty value, as in {"-p"} or {"-p",""}, falls through to
                // unlock(true) rather than a password unlock.
                if (!TextUtils.isEmpty(password)) {
                    final boolean unlockedWithPassword = security.unlockWithPassword(password);
                    logger.debugFormat("[KeyStoreCommand] - unlock with password result=%s", unlockedWithPassword);
                    result = unlockedWithPassword ? CommandResult.success() : CommandResult.failure();
                } else {
                    logger.debug("[KeyStoreCommand] - requesting unlock keystore ..");
                    result = security.unlock(true) ? CommandResult.success() : CommandResult.failure();
                }
            } else { // state
                final KeyStoreState state = security.getState();
                messageBus.send(DsMessage.createInfoBusMessage("KEYSTORE: " + state, EventType.CUSTOM_MESSAGE));
                logger.debugFormat("[KeyStoreCommand][execute] result=%s", state);
                result = CommandResult.success();
            }
        }
        return result;
    }

    /**
     * Returns the element right after the first "-p" (case-insensitive here) that has a successor.
     * For example, {"a","-p","s3"} gives "s3", while {"-p"} gives null.
     */
    private String extractPassword(final List<String> argsList) {
        for (final Iterator<String> argsIter = argsList.iterator(); argsIter.hasNext();) {
            if (argsIter.next().equalsIgnoreCase(PASSWORD_FLAG) && argsIter.hasNext()) {
                return argsIter.next();
            }
        }
        return null;
    }
}

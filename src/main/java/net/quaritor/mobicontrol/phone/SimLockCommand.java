/*
 * Script command that sets, changes or removes the SIM PIN lock through SimLockService. The first
 * plain argument chooses the operation, ignoring case, and the arguments after it carry the PINs.
 */
package net.quaritor.mobicontrol.phone;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.at.commands.ParsedArguments;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;

public class SimLockCommand implements Command {
    public static final String NAME = "sim_lock";

    /**
     * Three plain arguments: "change", the old PIN and the new PIN.
     */
    private static final int EXPECTED_PARAMETSER_FOR_CHANGE = 3;
    private final SimLockService simLockPolicy;
    private final Logger logger;
    
    @Inject
    public SimLockCommand(SimLockService simLockPolicy, Logger logger) {
        this.simLockPolicy = simLockPolicy;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(String[] args) {
        ParsedArguments parsedArguments = new ParsedArguments(args);

        // Fewer than two plain arguments is the only case that returns failure, so "set" alone
        // ends here.
        if (parsedArguments.getPlainArguments().size() < 2) {
            logger.warning("[SimLockCommand][execute] Invalid number of parameters");
            return CommandResult.failure();
        }

        if ("set".equalsIgnoreCase(parsedArguments.getPlainArguments().get(0))) {
            final String pin = parsedArguments.getPlainArguments().get(1);
            simLockPolicy.setSimLock(pin);
        } else if ("change".equalsIgnoreCase(parsedArguments.getPlainArguments().get(0))) {
            // A change with one PIN, as in "change 1234", has two arguments, so it passes the
            // first check, logs a warning here and still returns success.
            if (parsedArguments.getPlainArguments().size() < EXPECTED_PARAMETSER_FOR_CHANGE) {
                logger.warning("[SimLockCommand][execute] Invalid number of parameters for SIM PIN change");
            } else {
                final String oldPin = parsedArguments.getPlainArguments().get(1);
                final String newPin = parsedArguments.getPlainArguments().get(2);
                simLockPolicy.changeSimLock(oldPin, newPin);
            }
        } else if ("remove".equalsIgnoreCase(parsedArguments.getPlainArguments().get(0))) {
            final String pin = parsedArguments.getPlainArguments().get(1);
            simLockPolicy.removeSimLock(pin);
        }

        return CommandResult.success();
    }
}

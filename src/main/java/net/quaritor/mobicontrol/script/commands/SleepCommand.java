package net.quaritor.mobicontrol.script.commands;

import com.google.inject.Inject;

import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;

/**
 * "sleep seconds": pauses the script.
 */
public class SleepCommand implements Command {

    public static final String NAME = "sleep";

    private final Logger logger;

    @Inject
    public SleepCommand(final Logger logger) {
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] args) {
        if (args.length < 1) {
            logger.errorFormat("[%s][execute] not enough parameters", getClass().getSimpleName());
            return CommandResult.failure();
        }
        final long duration;
        try {
            // Whitespace around the number is trimmed, so " 5 " is read as 5.
            duration = Long.parseLong(args[0].trim());
        } catch (NumberFormatException e) {
            logger.errorFormat("[%s][execute] invalid duration %s", getClass().getSimpleName(), args[0]);
            return CommandResult.failure();
        }
        try {
            // toMillis caps values that would overflow at Long.MAX_VALUE instead of wrapping.
            Thread.sleep(getUnit().toMillis(duration));
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code above the script can still see the interruption.
            Thread.currentThread().interrupt();
            return CommandResult.failure();
        }
        return CommandResult.success();
    }

    /**
     * Unit the single argument is read in: with seconds, "sleep 5" waits 5000 ms.
     */
    protected TimeUnit getUnit() {
        return TimeUnit.SECONDS;
    }
}

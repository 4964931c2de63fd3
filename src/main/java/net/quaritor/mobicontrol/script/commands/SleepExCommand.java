package net.quaritor.mobicontrol.script.commands;

import com.google.inject.Inject;

import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * "sleepex milliseconds": pauses the script for a finer time.
 */
public class SleepExCommand extends SleepCommand {

    public static final String NAME = "sleepex";

    @Inject
    public SleepExCommand(final Logger logger) {
        super(logger);
    }

    @Override
    protected TimeUnit getUnit() {
        return TimeUnit.MILLISECONDS;
    }
}

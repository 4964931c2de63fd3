/*
 * Schedules a device shutdown after a delay taken from the first parameter, defaulting to 5.
 */
package net.quaritor.mobicontrol.at.commands;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.device.DeviceActionScheduler;
import net.quaritor.mobicontrol.util.OptionalParsers;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of AT command to turn off the device
 */
public class TurnOffCommand implements Command {
    public static final String NAME = "turnoff";
    /**
     * Used when no parameter is given or the first one does not parse as an integer. For example,
     * "30" gives 30, while "abc" or no argument gives 5.
     */
    private static final int DEFAULT_DELAY = 5;
    private final DeviceActionScheduler deviceManager;

    @Inject
    public TurnOffCommand(@NotNull final DeviceActionScheduler deviceManager) {
        this.deviceManager = deviceManager;
    }

    @Override
    public CommandResult execute(final String[] params) {
        int delay = DEFAULT_DELAY;

        if (params.length > 0) {
            final Optional<Integer> optional = OptionalParsers.parseInteger(params[0]);
            if (optional.isPresent()) {
                delay = optional.get();
            }
        }

        // Success is returned once the shutdown is scheduled; the shutdown itself is not awaited.
        deviceManager.shutdownAfterDelay(delay);
        return CommandResult.success();
    }
}

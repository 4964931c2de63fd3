/*
 * Script command named lock that locks the device through DeviceController. It ignores its
 * arguments and reports success.
 */
package net.quaritor.mobicontrol.device;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;

public class LockCommand implements Command {

    public static final String COMMAND_NAME = "lock";
    private final DeviceController deviceController;

    @Inject
    public LockCommand(final DeviceController deviceController) {
        this.deviceController = deviceController;
    }

    @Override
    public CommandResult execute(final String[] args) {
        // Arguments are never read. An exception from lock propagates instead of becoming a
        // failure result.
        deviceController.lock();
        return CommandResult.success();
    }
}

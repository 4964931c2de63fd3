/*
 * Script command that ignores its arguments, logs, asks DeviceLockManager to unlock the device,
 * and reports success.
 */
package net.quaritor.mobicontrol.device;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;

/**
 * Wrapper for <code>DeviceLockManager</code> method to unlock device.
 * 
 */
public class UnlockDeviceCommand implements Command {
    
    public static final String UNLOCK_DEVICE_NAME = "unlock_device";
    
    private final DeviceLockManager unlocker;
    private final Logger logger;
    
    @Inject
    public UnlockDeviceCommand(final DeviceLockManager unlocker, final Logger logger) {
        this.unlocker = unlocker;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] args) {
        logger.debug("[UnlockDeviceCommand][execute] Unlocking device");
        unlocker.unlockDevice();
        // Success is reported once unlockDevice returns without throwing; no outcome of the unlock
        // is checked.
        return CommandResult.success();
    }

}

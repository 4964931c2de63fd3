/*
 * Parses lock_device script arguments and hands them to DeviceLockManager. The first argument is
 * the password, the second is the message, and any further ones form the list passed along as
 * parameters. With fewer than two arguments it logs an error and returns failure without touching
 * the device.
 */
package net.quaritor.mobicontrol.device;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.util.StringHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of lock_device command.
 */
public class LockDeviceCommand implements Command {
        public static final String COMMAND_NAME = "lock_device";
        private final DeviceLockManager deviceLockManager;
        private final Logger logger;

        @Inject
        public LockDeviceCommand(final DeviceLockManager deviceLockManager, final Logger logger) {
                this.deviceLockManager = deviceLockManager;
                this.logger = logger;
        }

        @Override
        public CommandResult execute(final String[] params) {
                final CommandResult result;
                // Two is the minimum, so for example ["1234", "Locked"] succeeds with an empty
                // list.
                if (params.length < 2) {
                        logger.errorFormat("[LockDeviceCommand][execute] Not enough parameters for %s command. At least password and message are required", COMMAND_NAME);
                        result = CommandResult.failure();
                } else  {
                        // Only the password is normalized. The message is passed on exactly as
                        // given.
                        final String password = StringHelper.normalize(params[0], true);
                        final String message = params[1];
                        // For four params, copyOfRange(params, 2, 4) yields the last two entries.
                        // The resulting Arrays.asList list is fixed-size and backed by that copy.
                        final List<String> appsList =
                                params.length > 2 ? Arrays.asList(Arrays.copyOfRange(params, 2, params.length)) : Collections.<String>emptyList();

                        logger.debug("[LockDeviceCommand][execute] Locking device");
                        deviceLockManager.lockDevice(password, message, appsList);
                        result = CommandResult.success();
                }

                return result;
        }
}

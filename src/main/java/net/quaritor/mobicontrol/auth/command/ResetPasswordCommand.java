/*
 * Script command that sets a new device password from its first argument and then locks the
 * device. The reset is handed to PasswordPolicyProcessor, so the returned result only says whether
 * the request was made. The outcome of the reset itself is published on the message bus.
 */
package net.quaritor.mobicontrol.auth.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.auth.PasswordPolicyProcessor;
import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.mobicontrol.device.DeviceController;

/**
 * A {@link Command} for changing the Android system password.
 */
public class ResetPasswordCommand implements Command {

    public static final String NAME = "resetpassword";
    private final PasswordPolicyProcessor passwordPolicyProcessor;
    private final DeviceController deviceManager;
    private final Logger logger;

    @Inject
    ResetPasswordCommand(
            final DeviceController deviceManager,
            final PasswordPolicyProcessor passwordPolicyProcessor,
            final Logger logger
    ) {
        this.deviceManager = deviceManager;
        this.passwordPolicyProcessor = passwordPolicyProcessor;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] args) {
        // Surrounding spaces are dropped, so "  abc " becomes "abc"; with no arguments the value
        // starts empty.
        final String newPassword = args.length > 0 ? args[0].trim() : "";

        // The device lock that follows runs whether this result is success or failure.
        CommandResult result = resetAuthPassword(StringUtils.nullIfEmpty(newPassword));

        // and lock the device
        deviceManager.lock();

        return result;
    }

    private CommandResult resetAuthPassword(final String newPassword) {
        // Failure is the default, so a missing password or any exception from the processor leaves
        // it in place.
        CommandResult result = CommandResult.failure();
        try {
            if (newPassword == null) {
                logger.errorFormat("resetAuthPassword() failed, new password could not be retrieved.");
            } else {
                passwordPolicyProcessor.resetPassword(newPassword);
                // Success is set once resetPassword returns without throwing, which means the
                // request was queued, not that the new password took effect.
                result = CommandResult.success();
                logger.info("Reset Password executed");
            }
        } catch (Exception e) {
            // Every exception is caught and logged here, so the command itself never throws from
            // the reset step.
            logger.error("resetAuthPassword() failed", e);
        }
        return result;
    }
}

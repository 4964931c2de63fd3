/*
 * Script command that stores the requested internal and external encryption flags on the processor
 * and then applies the policy, reporting success or failure as a CommandResult.
 */
package net.quaritor.mobicontrol.encryption;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * EncryptStorage command implementation.
 */
public class StorageEncryptionCommand implements Command {

    public static final String COMMAND_NAME = "__setencryption";

    private final StorageEncryptionProcessor processor;
    private final Logger logger;

    @Inject
    StorageEncryptionCommand(StorageEncryptionProcessor processor, Logger logger) {
        this.processor = processor;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(String[] args) {

        CommandResult commandResult;
        try {
            // Arguments are positional and only a normalized value of exactly "1" means requested;
            // missing ones default to false, so e.g. ["1"] requests internal only and [] requests
            // neither.
            final boolean isInternal = args.length >= 1 ? "1".equals(StringUtils.normalize(args[0])) : false;
            final boolean isExternal = args.length >= 2 ? "1".equals(StringUtils.normalize(args[1])) : false;

            this.processor.setStorageActions(isInternal, isExternal);
            this.processor.apply();

            commandResult = CommandResult.success();

        } catch (Exception e) {
            logger.error("EncrypStorageCommand command failed", e);
            commandResult = CommandResult.failure();
        }

        return commandResult;
    }
}

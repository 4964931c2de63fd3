/*
 * Script command that asks QuarantineProcessor to clear the quarantine. It ignores its arguments
 * and always reports success.
 */
package net.quaritor.mobicontrol.shield.quarantine;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;

public class QuarantineClearCommand implements Command {

    public static final String NAME = "_qclr";

    private final QuarantineProcessor quarantineProcessor;
    private final Logger logger;

    @Inject
    public QuarantineClearCommand(QuarantineProcessor quarantineProcessor, Logger logger) {
        this.quarantineProcessor = quarantineProcessor;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        logger.debug("[QuarantineClearCommand][execute] - begin");

        // The processor's clearing step is skipped when no antivirus license is available. A
        // success result therefore does not mean anything was cleared.
        quarantineProcessor.requestQuarantineClearing();

        logger.debug("[QuarantineClearCommand][execute] - end");

        // Nothing to do here as it always successfully executed
        return CommandResult.success();
    }
}

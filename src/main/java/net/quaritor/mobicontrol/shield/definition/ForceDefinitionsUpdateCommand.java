/*
 * Script command that asks DefinitionProcessor to run a definitions update. It ignores its
 * arguments and reports success whatever the update's outcome.
 */
package net.quaritor.mobicontrol.shield.definition;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;

public class ForceDefinitionsUpdateCommand implements Command {

    public static final String NAME = "updatedefinitions";

    private final DefinitionProcessor definitionProcessor;
    private final Logger logger;

    @Inject
    public ForceDefinitionsUpdateCommand(DefinitionProcessor definitionProcessor, Logger logger) {
        this.definitionProcessor = definitionProcessor;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        logger.debug("[ForceDefinitionsUpdateCommand][execute] - begin");

        // Returns once the request is handed off. DefinitionManager queues the actual update, so
        // its failures are only logged and never reach this result.
        definitionProcessor.requestDefinitionsUpdate();

        logger.debug("[ForceDefinitionsUpdateCommand][execute] - end");

        // Nothing to do here as it always successfully executed
        return CommandResult.success();
    }
}

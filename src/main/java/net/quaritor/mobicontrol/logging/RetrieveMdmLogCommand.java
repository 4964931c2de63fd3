/*
 * Script command retrieve_mdm_log, which expands substitution variables in its first plain
 * argument to get a target path and asks the MDM log processor to save the log there.
 */
package net.quaritor.mobicontrol.logging;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.deviceinfo.VariableProcessor;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.at.commands.ParsedArguments;

public class RetrieveMdmLogCommand implements Command {
    public static final String COMMAND_NAME = "retrieve_mdm_log";
    private final MdmLogProcessor logCopier;
    private final VariableProcessor pathResolver;
    private final Logger logger;

    @Inject
    public RetrieveMdmLogCommand(MdmLogProcessor logCopier, VariableProcessor pathResolver, Logger logger) {
        this.logCopier = logCopier;
        this.pathResolver = pathResolver;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] args) {
        CommandResult result;
        ParsedArguments parsedArguments = new ParsedArguments(args);

        // With no plain argument the command fails without touching the log.
        if (parsedArguments.getPlainArguments().size() < 1) {
            logger.warning("[RetrieveMdmLogCommand][execute] Not enough parameters");
            result = CommandResult.failure();
        } else {
            // Extra plain arguments after the first are ignored.
            String path = pathResolver.substituteAll(parsedArguments.getPlainArguments().get(0));
            logger.debugFormat("[RetrieveMdmLogCommand][execute] Saving log to %s", path);
            logCopier.saveLog(path);
            // The result is success whenever saveLog returns normally; nothing it did is checked.
            result = CommandResult.success();
        }

        return result;
    }
}

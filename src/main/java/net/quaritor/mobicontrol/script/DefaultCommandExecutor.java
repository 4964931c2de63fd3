/*
 * Runs a parsed script command by command. Each name is looked up in the injected Command map and
 * run there, or handed to the fallback executor when it is absent. An optional ScriptProgress both
 * selects where to resume and records the line being run, and it is marked finished after the last
 * command. The returned result is that of the last command run, or of an early stopping one. An
 * exception from a mapped command becomes FAILURE.
 */
package net.quaritor.mobicontrol.script;

import com.google.inject.Inject;

import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Self defined script execution.
 */
public class DefaultCommandExecutor implements CommandExecutor {

	private final Map<String, Command> commands;
	private final Logger logger;
	private final FallbackExecutor fallbackExecutor;

	@Inject
	public DefaultCommandExecutor(
	        @ScriptCommands final Map<String, Command> commands,
            final FallbackExecutor fallbackExecutor,
            final Logger logger){
		this.commands = commands;
		this.logger = logger;
		this.fallbackExecutor = fallbackExecutor;
	}

	@NotNull
	@Override
	public synchronized CommandResult execute(final List<ScriptCommand> commands, @Nullable final ScriptProgress scriptProgress) {
		if (commands.isEmpty()) {
			logger.warning("[DefaultCommandExecutor][execute] - received empty script message!");
		}
		// Starting value; an empty list, or one fully skipped on resume, returns FAILURE.
		CommandResult result = CommandResult.failure();
		int commandLineNumber = 0;
		for (ScriptCommand command : commands) {
			final int scriptProgressIndex = currentIndex(scriptProgress);
			final int lineNumber = commandLineNumber + 1;
			if (scriptProgressIndex > commandLineNumber) {
				commandLineNumber++;
				continue;
			}
			// Recorded before running and 1-based, so an interrupted command's line is the one a
			// resume skips past.
			updateProgress(scriptProgress, lineNumber);
			if (this.commands.containsKey(command.getName())) {
				result = executeCommand(command);
                // commands marked this way are logged without their arguments
                if(this.commands.get(command.getName()).getClass().isAnnotationPresent(HiddenArguments.class))
                {
                    logger.debugFormat("[DefaultCommandExecutor][execute]script command: %s, result: %s", command.getName(), result);
                }
                else
                {
                    logger.debugFormat("[DefaultCommandExecutor][execute]script command: %s, result: %s", command, result);
                }
				// TERMINATED or ABORTED returns at once, skipping finishScript, so the progress
				// still holds this line.
				if (result.stopsExecution()) {
                    return result;
                }
			} else {
                // Fallback results never end the loop early.
                result = fallbackExecutor.executeCommand(command);
			}
			commandLineNumber++;
		}

		finishScript(scriptProgress);

		return result;
	}

	private void finishScript(final ScriptProgress scriptProgress) {
		if (scriptProgress != null) {
			scriptProgress.finish();
		}
	}

	private void updateProgress(final ScriptProgress scriptProgress, final int commandLineNumber) {
		if (scriptProgress != null) {
			scriptProgress.setIndex(commandLineNumber);
		}
	}

	private int currentIndex(final ScriptProgress scriptProgress) {
		return scriptProgress == null ? -1 : scriptProgress.getIndex();
	}

	/**
	 * Executes script command.
	 */
	private CommandResult executeCommand(ScriptCommand command) {
		final Command commandInstance = commands.get(command.getName());

		CommandResult result;
		try {
			result = commandInstance.execute(command.getArgs());
		} catch (Exception e) {
			logger.error("[DefaultCommandExecutor][executeScriptCommand] Failed to exec script command: "
					+ (commandInstance.getClass().isAnnotationPresent(HiddenArguments.class) ? command.getName() : command), e);
			result = CommandResult.FAILURE;
		}
		return result;
	}

}

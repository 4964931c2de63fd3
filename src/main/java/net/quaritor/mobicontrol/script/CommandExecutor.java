package net.quaritor.mobicontrol.script;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Command executor. Responsible for executing scripts
 * Scripts are consists of list of commands with arguments.
 */
public interface CommandExecutor {

	/**
	 * Executes script.
	 * 
	 * @param commands - script commands.
	 * @return instance of the command result.
	 */
	@NotNull
	CommandResult execute(List<ScriptCommand> commands, @Nullable ScriptProgress scriptProgress);

}

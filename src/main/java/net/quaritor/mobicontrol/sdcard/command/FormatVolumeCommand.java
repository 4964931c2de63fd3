/*
 * Runs the "format_volume" script command: it checks for one mount-path argument, queues the
 * format on the pipeline and returns at once. The real work runs later inside a SimpleTask, which
 * calls VolumeFormatter.formatVolume with confirmations and remounting enabled. The task then
 * posts the outcome to the message bus as a localized custom message. The command's own result
 * only shows whether the task was queued, not whether the format worked.
 */
package net.quaritor.mobicontrol.sdcard.command;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.dsmessage.DsMessage;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.sdcard.mount.VolumeFormatter;

import org.jetbrains.annotations.NotNull;

public class FormatVolumeCommand implements Command {

	public static final String NAME = "format_volume";
	
	final VolumeFormatter volumeFormatter;
	
	final Context context;
	final MessageBus messageBus;
	final Logger logger;
	
	private final Pipeline taskExecutor;

	@Inject
	public FormatVolumeCommand(@NotNull Context context,
							   @NotNull Pipeline taskExecutor,
							   @NotNull VolumeFormatter volumeFormatter,
							   @NotNull MessageBus messageBus,
							   @NotNull Logger logger) {

		this.taskExecutor = taskExecutor;
		this.volumeFormatter = volumeFormatter;
		this.messageBus = messageBus;
		this.context = context;
		this.logger = logger;
	}

	@Override
	public CommandResult execute(String[] args) {

		CommandResult result;

		// Exactly one argument is accepted. Zero arguments, or two or more, fail without queueing
		// anything.
		if (args.length != 1) {

			logger.errorFormat("[FormatVolumeCommand] Mount path not specified!");
			result = CommandResult.FAILURE;

		} else {

			// Trimmed so that whitespace around the script argument does not become part of the
			// File path.
			final String path = args[0].trim();
			
			taskExecutor.execute(new SimpleTask<Object, Throwable>() {

				@Override
				protected void executeInternal() throws Throwable {
					
					boolean isSuceeded = false;
					
					// When any throwable escapes the format, a failure message is still sent
					// before it is rethrown, so the bus hears about exceptions as well as about a
					// false result.
					try {
						isSuceeded = volumeFormatter.formatVolume(path, true, true);
					} catch(Throwable e) {
						logger.infoFormat("[PlusExtMountFormatter] Format volume {%s} operation completed, result=%s", path, isSuceeded);
						messageBus.sendMessage(DsMessage.createInfoBusMessage(context.getString(
								StringResourceIds.volume_reset_failed, path), EventType.CUSTOM_MESSAGE));
						throw e;
					}
					logger.infoFormat("[PlusExtMountFormatter] Format volume {%s} operation completed, result=%s", path, isSuceeded);
					messageBus.sendMessage(DsMessage.createInfoBusMessage(context.getString(isSuceeded
							? StringResourceIds.volume_reset_okay
							: StringResourceIds.volume_reset_failed, path), EventType.CUSTOM_MESSAGE));
				}
			});

			// Success here only means the task was handed to the pipeline; the format outcome
			// arrives later on the message bus.
			result = CommandResult.success();
		}
		return result;
	}
}

/*
 * Writes a script-supplied text to the event journal and mirrors it on the message bus with the
 * same level. An optional first-argument flag picks the level: "-w" gives warning, "-e" gives
 * error, and anything else gives info. A text containing the %FILESYNC% marker first posts a
 * file-sync end message and is then replaced by a fixed sentence.
 */
package net.quaritor.mobicontrol.at.commands;

import com.google.inject.Inject;

import java.util.Arrays;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.dsmessage.DsMessage;
import net.quaritor.mobicontrol.dsmessage.MessageLevel;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageBusException;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;

/**
 * Log command.
 */
public class LogCommand implements Command {
	public static final String LOG_NAME = "log";
	private final Logger logger;
	private final EventJournal eventPublisher;
	private final MessageBus dsMessenger;

	@Inject
	LogCommand(final Logger logger,
			   final EventJournal eventPublisher,
			   final MessageBus dsMessenger) {
		this.logger = logger;
		this.eventPublisher = eventPublisher;
		this.dsMessenger = dsMessenger;
	}

	@Override
	public CommandResult execute(final String[] args) {
		// Two arguments are always required, even without a flag: ["hello"] fails, while
		// ["x","hello"] logs "hello" at info because "x" has no leading '-'.
		if (args.length < 2) {
			logger.errorFormat("Not enough params %s", Arrays.toString(args));
			return CommandResult.failure();
		}
		final String maybeFlags = args[0].toLowerCase();
		char loglevel = 'i';
		// Only the character after '-' counts, after lowercasing: "-Warn" gives 'w'. A lone "-" is
		// too short and stays 'i'.
		if ((maybeFlags.length() >= 2) && (maybeFlags.charAt(0) == '-')) {
			loglevel = maybeFlags.charAt(1);
		}

		String logText = args[1];
		// The marker may appear anywhere in the text, and the whole text is replaced, not just the
		// marker.
		if (logText.contains("%FILESYNC%")) {
			sendFileSyncEnd();
			logText = "Files were synchronized";
		}

		switch (loglevel) {
			case 'w':
				eventPublisher.logWarning(logText);
				sendDsMessage(logText, MessageLevel.WARN);
				break;
			case 'e':
				eventPublisher.logError(logText);
				sendDsMessage(logText, MessageLevel.ERROR);
				break;
			default:
				eventPublisher.logInfo(logText);
				sendDsMessage(logText, MessageLevel.INFO);
		}
		return CommandResult.success();
	}

	private void sendFileSyncEnd() {
		try {
			// Bus failures are logged and swallowed, so the command still goes on to journal the
			// text.
			dsMessenger.sendMessage(Message.create("net.quaritor.mobicontrol.FILE_SYNC", "end"));
		} catch (MessageBusException e) {
			logger.error("exception", e);
		}
	}

	private void sendDsMessage(final String logText, final MessageLevel logLevel) {
		try {
			// Runs after the journal entry, so a bus error here leaves the entry in place and
			// execute still returns success.
			dsMessenger.sendMessage(DsMessage.createLeveledBusMessage(logText, EventType.CUSTOM_MESSAGE, logLevel));
		} catch (MessageBusException e) {
			logger.error("Error sending Message to DS during log command", e);
		}
	}
}

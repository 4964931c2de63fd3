/*
 * Unenrolls the agent and marks it as unenrolled by an administrator. It sends UNENROLL_AGENT,
 * stores the flag, then sends SETTINGS_REQUIRED, all in that order. Parameters are ignored, and
 * success is returned once the three steps complete.
 */
package net.quaritor.mobicontrol.at.commands;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.servicecontroller.ServiceCommand;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;

public class AgentWipeCommand implements Command {
    public static final String NAME = "__agentwipe";

    /**
     * Stored as boolean true on every run of execute. This class never clears it.
     */
    public static final SettingsKey UNENROLLED_KEY = SettingsKey.forNameAndKey("_private","unenrolledByAdmin");
    private final Logger logger;
    private final MessageBus broadcaster;
    private final SettingsStorage settingsStore;

    @Inject
    public AgentWipeCommand(final Logger logger, final MessageBus broadcaster, final SettingsStorage settingsStore) {
        this.logger = logger;
        this.broadcaster = broadcaster;
        this.settingsStore = settingsStore;
    }

    @Override
    public CommandResult execute(final String[] params) {
        logger.debug("[AgentWipeCommand][execute] invoked");

        broadcaster.send(ServiceCommand.UNENROLL_AGENT.asMessage());

        // The flag is written between the two messages, so it is already stored when
        // SETTINGS_REQUIRED goes out.
        settingsStore.putValue(UNENROLLED_KEY, SettingsValue.fromBoolean(true));

        broadcaster.send(ServiceCommand.SETTINGS_REQUIRED.asMessage());

        logger.debug("[AgentWipeCommand][execute] connection released and welcome screen shown");

        return CommandResult.success();
    }
}

/*
 * Blocks or unblocks unenrollment through the Info/isUnenrollBlocked setting. A first parameter of
 * "1" stores the integer 1, and "0" removes the key. Any other first parameter, or none, gives
 * failure and changes nothing.
 */
package net.quaritor.mobicontrol.at.commands;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;

/**
 * Command to block/unblock unenroll command
 */

public class DisableUnenrollCommand implements Command {
    public static final String NAME = "disableunenroll";
    /**
     * The only value this class ever stores. The unblocked state is the absence of the key, not a
     * stored 0.
     */
    public static final int FLAG_ENABLED = 1;
    public static final SettingsKey UNENROLL_BLOCKED_KEY = SettingsKey.forNameAndKey("Info", "isUnenrollBlocked");

    private final Logger logger;
    private final SettingsStorage settingsStore;

    @Inject
    public DisableUnenrollCommand(
            final SettingsStorage settingsStore,
            final Logger logger) {
        this.logger = logger;
        this.settingsStore = settingsStore;
    }

    @Override
    public CommandResult execute(final String[] params) {
        CommandResult result;

        if(params.length < 1) {
            logger.info("Not enough parameters for disableunenroll command");
            result = CommandResult.FAILURE;
        }else if("1".equals(params[0])){
            settingsStore.putValue(UNENROLL_BLOCKED_KEY, SettingsValue.fromInt(FLAG_ENABLED));
            result = CommandResult.SUCCESS;
        }else if("0".equals(params[0])){
            settingsStore.removeValue(UNENROLL_BLOCKED_KEY);
            result = CommandResult.SUCCESS;
        }else{
            result = CommandResult.FAILURE;
        }

        return result;
    }


}

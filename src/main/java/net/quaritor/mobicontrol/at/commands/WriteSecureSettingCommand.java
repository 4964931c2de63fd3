/*
 * Writes a device setting chosen by a scope flag. "-sec" goes to the secure settings writer and
 * "-sys" to the system one. Any other first parameter is passed through as the scope to the
 * general writer. The manager's boolean answer maps to SUCCESS or FAILURE, and a null array or
 * fewer than three parameters gives NOT_EXECUTABLE.
 */
package net.quaritor.mobicontrol.at.commands;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ResultType;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;

/**
 * AT Command to modify secure, system or other settings
 */
public class WriteSecureSettingCommand implements Command {

    public static final String NAME = "writesecuresetting";
    public static final int SCOPE_NONE = 0;
    public static final int SCOPE_SECURE = 1;
    public static final int SCOPE_SYSTEM = 2;
    public static final String SECURE_FLAG = "-sec";
    public static final String SYSTEM_FLAG = "-sys";

    private final SecureSettingsManager secureSettings;
    private final Logger logger;

   @Inject
    public WriteSecureSettingCommand(final SecureSettingsManager secureSettings, final Logger logger){
        this.secureSettings = secureSettings;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] params) {
        CommandResult result;

        // Parameters beyond the third are ignored.
        if(params != null && params.length >= 3) {

            final String scope = params[0];

            final boolean response;
            // Flags are matched case-insensitively, so "-SEC" also selects the secure writer.
            if ( scope.equalsIgnoreCase(SECURE_FLAG) ){
                response = secureSettings.writeSecureSetting(params[1], params[2]);
            } else if ( scope.equalsIgnoreCase(SYSTEM_FLAG) ){
                response = secureSettings.writeSystemSetting(params[1], params[2]);
            } else {
                // Example: {"global", "k", "v"} calls writeSetting("global", "k", "v").
                response = secureSettings.writeSetting(params[0], params[1], params[2]);
            }

            result = (response) ? CommandResult.SUCCESS : CommandResult.FAILURE;
       }
        else {
            logger.debug("[WriteSecureSettingsCommand][execute] please provide setting key for setting that you want to modify");
            result = CommandResult.create(ResultType.NOT_EXECUTABLE);
        }

        return result;
    }
}

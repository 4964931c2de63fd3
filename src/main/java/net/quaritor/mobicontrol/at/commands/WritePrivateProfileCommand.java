/*
 * Writes or deletes entries in settings storage depending on how many parameters arrive. One
 * parameter deletes a section, two delete a key, and three or more store a string value, with each
 * part normalized. execute returns success in every case, including when no parameters arrive and
 * only an error is logged. toLogString builds a log line that hides the value of keys that look
 * like passwords. writeProfileString also masks such a value inside the caller's array after
 * storing it.
 */
package net.quaritor.mobicontrol.at.commands;

import static net.quaritor.mobicontrol.util.StringUtils.normalize;

import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.Arrays;

import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;

public class WritePrivateProfileCommand implements Command {
    /** Three is required: section name, key name and value */
    public static final int EXPECTED_ARGS = 3;

    public static final String NAME = "writeprivateprofstring";

    private final SettingsStorage profileWriter;
    private final Logger logger;

    @Inject
    WritePrivateProfileCommand(
            final SettingsStorage profileWriter,
            final Logger logger) {
        this.profileWriter = profileWriter;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] params) {
        writeProfileString(params);
        return CommandResult.success();
    }

    public String toLogString(final String[] params) {
        final String result;

        final StringBuilder sb = new StringBuilder();

        // Only an exact three-part call gets the masked form. Any other length is printed whole by
        // Arrays.toString.
        if (params.length == EXPECTED_ARGS) {
            // do not print out password
            for (int i = 0; i < params.length - 1; i++) {
                sb.append(params[i]).append(' ');
            }
            // params[length - 2] is the raw, unnormalized key. Example: {"Conn", "PW1", "abc"}
            // logs "Conn PW1 <hidden>".
            if (isSensitiveKey(params[params.length - 2])) {
                sb.append("<hidden>");
            } else {
                sb.append(params[2]);
            }

            result = sb.toString();
        } else {
            result = Arrays.toString(params);
        }

        return result;
    }

    private void writeProfileString(final String[] params) {

        // A null array is treated like an empty one and only logs an error.
        switch (params == null ? 0 : params.length) {
            case 0:
                logger.errorFormat("privateProcessWriteProfileString failed. params=" + Arrays.toString(params));
                break;

            case 1:
                logger.debugFormat("Deleting section %s", params[0]);
                profileWriter.removeSection(normalize(params[0]));
                break;

            case 2: {
                String section = normalize(params[0]);
                String key = normalize(params[1]);
                profileWriter.removeValue(SettingsKey.forNameAndKey(section, key));
                break;
            }

            // Parameters past the third are not stored.
            default: {
                String section = normalize(params[0]);
                String key = normalize(params[1]);
                String value = normalize(params[2]);
                profileWriter.putValue(SettingsKey.forNameAndKey(section, key), SettingsValue.fromString(value));

                if (isSensitiveKey(key)) {
                    // Masking happens after the put, so storage receives the real value. The
                    // caller's array is changed, so any later logging of that same array shows
                    // <hidden>.
                    params[params.length - 1] = "<hidden>"; // override the value so we do not see it in the log
                }
                break;
            }
        }
    }

    /**
     * Lets subclasses log through the same injected Logger.
     */
    protected Logger getLogger() {
        return logger;
    }

    /**
     * Gets the flag indicating whether the specified key is sensitive, and the real value should not be logged.
     *
     * @param key The key.
     * @return {@code true} if the key is sensitive.
     */
    private static boolean isSensitiveKey(final String key) {
        // A null or empty key counts as sensitive. The prefix checks are case-sensitive, so "PW1"
        // and "password" match but "Password" does not.
        return TextUtils.isEmpty(key)
                ? true
                : key.startsWith("Passwd")
                    | key.startsWith("PW")
                    | key.startsWith("password");
    }
}

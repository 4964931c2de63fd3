/*
 * Extends the profile writer so that an auth/adminpassword value is encrypted before it is stored.
 * Its log lines show only the section name, with the rest replaced by fixed masks. All other
 * writes go unchanged to the parent's execute. If encryption fails, the command returns ABORTED
 * and nothing is written.
 */
package net.quaritor.mobicontrol.at.commands;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.encryption.EncryptionException;
import net.quaritor.mobicontrol.script.HiddenArguments;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ResultType;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Command that updates settings in encrypted storage. This command should be used for writing security
 * settings.
 */
@HiddenArguments
public class WriteSecureProfileCommand extends WritePrivateProfileCommand {

    public static final String NAME2 = "writesecureprofstring";

    private final PasswordEncryptor passwordEncryptor;

    @Inject
    WriteSecureProfileCommand(final SettingsStorage profileWriter, final Logger logger, final PasswordEncryptor passwordEncryptor) {
        super(profileWriter, logger);
        this.passwordEncryptor = passwordEncryptor;
    }

    @Override
    public String toLogString(final String[] params) {
        // Fixed masks replace key and value whatever their length, and any further parameters are
        // dropped from the line.
        return NAME2 + " " + params[0] + " ********** ************";
    }

    @Override
    public CommandResult execute(final String[] params) {
        if (isAdminPassword(params)) {
            try {
                // Replaces the plain value in the caller's array, so the parent normalizes and
                // stores the encrypted form.
                params[2] = passwordEncryptor.encrypt(params[2]);
            } catch (final EncryptionException e) {
                getLogger().error(e.getMessage(), e);
                return CommandResult.create(ResultType.ABORTED);
            }
        }

        return super.execute(params);
    }

    private boolean isAdminPassword(final String[] params) {
        // Section and key are matched case-insensitively. An empty value skips encryption and is
        // passed to the parent unchanged.
        return params.length >= EXPECTED_ARGS &&
                "auth".equalsIgnoreCase(params[0]) &&
                "adminpassword".equalsIgnoreCase(params[1]) &&
                !TextUtils.isEmpty(params[2]);
    }
}

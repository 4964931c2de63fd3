/*
 * Resolves "enrolleduser_email" to the enrolled user's email, read from settings storage on each
 * call.
 */
package net.quaritor.mobicontrol.deviceinfo;

import com.google.inject.Inject;

import net.quaritor.comm.AgentConstants;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class EnrolledUserEmailProvider extends SubstitutionVariable {

    private final SettingsStorage settingsStorage;

    @Inject
    public EnrolledUserEmailProvider(@NotNull final SettingsStorage settingsStorage) {
        super("enrolleduser_email");
        this.settingsStorage = settingsStorage;
    }

    @Override
    public String getValue() {
        // When no string value is stored, the variable expands to "N/A" rather than to an empty
        // string.
        return settingsStorage.getValue(AgentConstants.ENROLLED_USER_EMAIL_SETTING).asString().or("N/A");
    }
}

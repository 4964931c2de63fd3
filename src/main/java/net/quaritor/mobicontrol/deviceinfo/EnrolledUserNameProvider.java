/*
 * Resolves "enrolleduser_username" to the enrolled user name, read from settings storage on each
 * call.
 */
package net.quaritor.mobicontrol.deviceinfo;

import com.google.inject.Inject;

import net.quaritor.comm.AgentConstants;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class EnrolledUserNameProvider extends SubstitutionVariable {

    private final SettingsStorage settingsStorage;

    @Inject
    public EnrolledUserNameProvider(@NotNull final SettingsStorage settingsStorage) {
        super("enrolleduser_username");
        this.settingsStorage = settingsStorage;
    }

    @Override
    public String getValue() {
        // When no string value is stored, the variable expands to "N/A" rather than to an empty
        // string.
        return settingsStorage.getValue(AgentConstants.ENROLLED_USER_NAME_SETTING).asString().or("N/A");
    }
}

/*
 * Resolves "enrolleduser_domain" to the enrolled user's domain, read from settings storage on each
 * call.
 */
package net.quaritor.mobicontrol.deviceinfo;

import com.google.inject.Inject;

import net.quaritor.comm.AgentConstants;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

public class EnrolledUserDomainProvider extends SubstitutionVariable {

    private final SettingsStorage settingsStorage;

    @Inject
    public EnrolledUserDomainProvider(@NotNull final SettingsStorage settingsStorage) {
        super("enrolleduser_domain");
        this.settingsStorage = settingsStorage;
    }

    @Override
    public String getValue() {
        // When no string value is stored, the variable expands to "N/A" rather than to an empty
        // string.
        return settingsStorage.getValue(AgentConstants.ENROLLED_USER_DOMAIN_SETTING).asString().or("N/A");
    }
}

/*
 * Stores password policies with the base storage behaviour unchanged. It only supplies the
 * default, which is a plain PasswordPolicy with unspecified quality.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;

public class GenericPasswordPolicyStorage extends BasePasswordPolicyStorage {

    @Inject
    public GenericPasswordPolicyStorage(final SettingsStorage settingsStorage,
                                        final PasswordQualityManager passwordQualityManager) {
        super(settingsStorage, passwordQualityManager);
    }

    @Override
    public PasswordPolicy createDefault() {
        return new PasswordPolicy(DefaultPasswordQuality.UNSPECIFIED);
    }

}

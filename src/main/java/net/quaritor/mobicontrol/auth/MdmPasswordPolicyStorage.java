/*
 * Reads the MDM password policy from settings. The base storage fills the common fields, and then
 * each extra field is read from its own "Auth" key, with 0 when the key is missing. Integer flags
 * become booleans that are true only for the value 1.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class MdmPasswordPolicyStorage extends BasePasswordPolicyStorage {
    @Legacy
    static final SettingsKey MINIMUM_NON_ALPHANUMERIC_NUMBER_KEY = SettingsKey.forNameAndKey("Auth", "MNAN");
    @Legacy
    static final SettingsKey MAXIMUM_PASSWORD_AGE_KEY = SettingsKey.forNameAndKey("Auth", "MPA");
    @Legacy
    static final SettingsKey UNIQUE_PASSWORDS_BEFORE_REUSE_KEY = SettingsKey.forNameAndKey("Auth", "UPBR");
    @Legacy
    static final SettingsKey CAC_AUTH_KEY = SettingsKey.forNameAndKey("Auth", "CacAuth");
    static final SettingsKey MINIMUM_CHANGE_LENGTH = SettingsKey.forNameAndKey("Auth", "MinChangeLength");
    static final SettingsKey PWD_VISIBILITY_ENABLED = SettingsKey.forNameAndKey("Auth", "PwdVisibilityEnabled");
    static final SettingsKey MAX_CHAR_SEQUENCE_LENGTH = SettingsKey.forNameAndKey("Auth", "MaxCharSeqLength");
    static final SettingsKey MAX_NUMERIC_SEQUENCE_LENGTH = SettingsKey.forNameAndKey("Auth", "MaxNumericSeqLength");

    @Inject
    MdmPasswordPolicyStorage(final SettingsStorage settingsStorage,
                             final PasswordQualityManager passwordQualityManager) {
        super(settingsStorage, passwordQualityManager);
    }

    @Override
    public PasswordPolicy read() {
        // The cast needs the base read to return an MdmPasswordPolicy, like the one createDefault
        // below creates; any other type throws ClassCastException.
        final MdmPasswordPolicy policy = (MdmPasswordPolicy) super.read();
        policy.setMinimumNonAlphanumericNumber(readIntValueOrDefault(MINIMUM_NON_ALPHANUMERIC_NUMBER_KEY, 0));
        // This must come after the line above, because hasSpecialChars reads the special-character
        // minimum just stored. Otherwise the quality would be adjusted using the default of 0.
        policy.setPasswordQuality(getPasswordQualityManager().adjustPasswordQuality(policy.getPasswordQuality(), policy.hasSpecialChars()));
        policy.setMaximumPasswordAge(readIntValueOrDefault(MAXIMUM_PASSWORD_AGE_KEY, 0));
        policy.setUniquePasswordsBeforeReuse(readIntValueOrDefault(UNIQUE_PASSWORDS_BEFORE_REUSE_KEY, 0));
        // A stored 1 turns CAC authentication on; 0, a missing key or any other number leaves it
        // off.
        policy.setCacAuthenticationEnabled(readIntValueOrDefault(CAC_AUTH_KEY, 0) == 1);
        policy.setMaximumCharSequenceLength(readIntValueOrDefault(MAX_CHAR_SEQUENCE_LENGTH, 0));
        policy.setMaximumNumericSequenceLength(readIntValueOrDefault(MAX_NUMERIC_SEQUENCE_LENGTH, 0));
        policy.setMinimumChangeLength(readIntValueOrDefault(MINIMUM_CHANGE_LENGTH, 0));
        policy.setPasswordVisibilityEnabled(readIntValueOrDefault(PWD_VISIBILITY_ENABLED, 0) == 1);
        return policy;
    }

    @Override
    public PasswordPolicy createDefault() {
        return new MdmPasswordPolicy(DefaultPasswordQuality.UNSPECIFIED);
    }
}

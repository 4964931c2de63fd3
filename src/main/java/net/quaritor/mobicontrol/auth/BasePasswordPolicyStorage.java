/*
 * Reads a PasswordPolicy from the "Auth" section of settings storage, starting from a
 * subclass-made default and overlaying each stored key, with fixed fallbacks where a key is
 * absent. Quality is stored as a settings code and turned into a PasswordQuality by the quality
 * manager, and cleanup deletes the whole section.
 */
package net.quaritor.mobicontrol.auth;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public abstract class BasePasswordPolicyStorage implements PasswordPolicyStorage {

    /**
     * Every key below lives in this one section, which is why cleanup can remove them all at once.
     */
    protected static final String SECTION_AUTH = "Auth";

    // Password policy
    @Legacy
    static final SettingsKey PASSWORD_QUALITY_KEY = SettingsKey.forNameAndKey(SECTION_AUTH, "PWQ");
    @Legacy
    static final SettingsKey PASSWORD_MINIMUM_LENGTH_KEY = SettingsKey.forNameAndKey(SECTION_AUTH, "PWML");
    // Maximum failed login attempts, after which the device is reset
    @Legacy
    static final SettingsKey MAXIMUM_FAILS_WIPE_KEY = SettingsKey.forNameAndKey(SECTION_AUTH, "MFPWFW");
    // Maximum idle time, after which the screen is locked
    @Legacy
    static final SettingsKey MAXIMUM_TIME_KEY = SettingsKey.forNameAndKey(SECTION_AUTH, "ITO");
    // Parameters for PASSWORD_QUALITY_COMPLEX
    @Legacy
    static final SettingsKey MIN_LETTER_CHARS = SettingsKey.forNameAndKey(SECTION_AUTH, "MinLetterChars");
    @Legacy
    static final SettingsKey MIN_NUMERIC_CHARS = SettingsKey.forNameAndKey(SECTION_AUTH, "MinNumericChars");
    @Legacy
    static final SettingsKey MIN_LOWERCASE = SettingsKey.forNameAndKey(SECTION_AUTH, "MinLowerChars");
    @Legacy
    static final SettingsKey MIN_UPPERCASE = SettingsKey.forNameAndKey(SECTION_AUTH, "MinUpperChars");

    static final SettingsKey MAXIMUM_PASSWORD_AGE_KEY = SettingsKey.forNameAndKey(SECTION_AUTH, "MPA");
    static final SettingsKey UNIQUE_PASSWORDS_BEFORE_REUSE_KEY = SettingsKey.forNameAndKey(SECTION_AUTH, "UPBR");

    private final SettingsStorage settingsStorage;
    private final PasswordQualityManager passwordQualityManager;

    protected BasePasswordPolicyStorage(SettingsStorage settingsStorage, PasswordQualityManager passwordQualityManager) {
        this.settingsStorage = settingsStorage;
        this.passwordQualityManager = passwordQualityManager;
    }

    @Override
    public PasswordPolicy read() {
        final PasswordPolicy policy = createDefault();
        // -1 marks a missing value; only values of 0 or more replace the default, so an absent key
        // leaves the default policy's wipe limit in place.
        final int pwfw = readIntValueOrDefault(MAXIMUM_FAILS_WIPE_KEY, -1);
        if (pwfw > -1) {
            policy.setMaximumFailedPasswordsForWipe(pwfw);
        }

        // The stored float goes through PasswordPolicy's conversion and the result is always set,
        // even when the key is absent and -1 is converted.
        final long ito = PasswordPolicy.settingsToSystemMaximumTimeToLock(readFloatValueOrDefault(MAXIMUM_TIME_KEY, -1));
        policy.setMaximumTimeToLock(ito);

        final int passwordMinimumLength = readIntValueOrDefault(PASSWORD_MINIMUM_LENGTH_KEY, 0);
        policy.setPasswordMinimumLength(passwordMinimumLength);

        final int defaultPasswordQuality = DefaultPasswordQuality.UNSPECIFIED.getSettingsQuality();
        int value = readIntValueOrDefault(PASSWORD_QUALITY_KEY, defaultPasswordQuality);
        // A stored quality is ignored when length is 0, no wipe limit was read and the timeout is
        // 0; e.g. PWQ=0 with PWML and MFPWFW absent and a timeout converting to 0 yields the
        // UNSPECIFIED code -1.
        if (passwordMinimumLength == 0 && pwfw == -1 && ito == 0) {
            // No other password settings are set, so the default quality is used.
            value = defaultPasswordQuality;
        }

        // The quality manager maps the settings code, e.g. 2 or the fallback -1, to a
        // PasswordQuality.
        policy.setPasswordQuality(getPasswordQualityManager().fromSettings(value));
        // The complex-password minimums, the history count and the age each default to 0 when
        // missing.
        policy.setMinimumLetters(readIntValueOrDefault(MIN_LETTER_CHARS, 0));
        policy.setMinimumNumbers(readIntValueOrDefault(MIN_NUMERIC_CHARS, 0));
        policy.setMinimumLowerCase(readIntValueOrDefault(MIN_LOWERCASE, 0));
        policy.setMinimumUpperCase(readIntValueOrDefault(MIN_UPPERCASE, 0));
        policy.setUniquePasswordsBeforeReuse(readIntValueOrDefault(UNIQUE_PASSWORDS_BEFORE_REUSE_KEY, 0));
        policy.setMaximumPasswordAge(readIntValueOrDefault(MAXIMUM_PASSWORD_AGE_KEY, 0));

        return policy;
    }

    @Override
    public void cleanup() {
        settingsStorage.removeSection(SECTION_AUTH);
    }

    protected int readIntValueOrDefault(SettingsKey key, int defaultValue) {
        // Falls back to defaultValue whenever the stored value yields no integer.
        return settingsStorage.getValue(key).getInteger().or(defaultValue);
    }

    protected float readFloatValueOrDefault(SettingsKey key, float defaultValue) {
        return settingsStorage.getValue(key).getFloat().or(defaultValue);
    }

    protected PasswordQualityManager getPasswordQualityManager() {
        return passwordQualityManager;
    }
}

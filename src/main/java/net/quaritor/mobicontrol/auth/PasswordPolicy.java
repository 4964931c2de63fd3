package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Pattern;

import net.quaritor.mobicontrol.resources2.StringResourceIds;

import org.jetbrains.annotations.NotNull;

/**
 * Password policy settings and password validation.
 */
public class PasswordPolicy {

    /**
     * Value for the failed-attempts limit that turns device wiping off; it is also the lowest
     * value the setter accepts.
     */
    public static final int LOCK_NONE = -1;

    public static final long LOCK_NONE_TIMEOUT = 0L;
 
    /**
     * Lookaheads need at least one non-word character and one letter or digit, anywhere in the
     * password.
     */
    protected static final Pattern COMPLEX = Pattern.compile("(?=.*\\W+)(?=.*[a-zA-Z\\d]).*$");
    /**
     * Needs at least one digit and one letter; used with lookingAt, so nothing beyond the
     * lookaheads has to match.
     */
    protected static final Pattern ALPHANUM = Pattern.compile("(?=.*\\d)(?=.*[a-zA-Z])");
    protected static final Pattern NUMERIC = Pattern.compile("\\d+");

    /**
     * 60,000 milliseconds per minute.
     */
    public static final long FROM_MINUTES_TO_MILLISECONDS = 1000 * 60;

    /**
     * Minimum length for the unspecified and "something" qualities, whatever passwordMinimumLength
     * is set to.
     */
    private static final int DEFAULT_MIN_PASSWORD = 4;

    private int maximumFailedPasswordsForWipe;

    private long maximumTimeToLock;
    private long maximumPasswordAge;
    private int uniquePasswordsBeforeReuse;
    private int passwordMinimumLength;
    private int minimumLetters;
    private int minimumNumbers;
    private int minimumUpperCase;
    private int minimumLowerCase;
    private PasswordQuality passwordQuality;

    /**
     * Instantiates password policy.
     *
     * @param passwordQuality default password quality.
     */
    public PasswordPolicy(@NotNull final PasswordQuality passwordQuality) {
        this.passwordQuality = passwordQuality;
    }

    /**
     * Converts a maximum inactivity time in minutes to {@link #getMaximumTimeToLock()} in milliseconds.
     *
     * @param inactivityTimeDeviceLock maximum inactivity time in minutes.
     * @return The value according to system max inactivity time, {@link #LOCK_NONE_TIMEOUT} for non-positive input.
     */
    public static long settingsToSystemMaximumTimeToLock(final float inactivityTimeDeviceLock) {
        // Zero and negative minutes both turn off locking; for example 2.5 minutes gives 150000
        // ms.
        if (inactivityTimeDeviceLock == 0 || inactivityTimeDeviceLock <= 0) {
            return LOCK_NONE_TIMEOUT;
        }
        return (long) (inactivityTimeDeviceLock * FROM_MINUTES_TO_MILLISECONDS);
    }

    public int getMaximumFailedPasswordsForWipe() {
        return maximumFailedPasswordsForWipe;
    }

    /**
     * Sets the number of times user can enter a wrong password before device is wiped.
     *
     * @param maximumFailedPasswordsForWipe number of times user can enter a wrong password before device is wiped. {@link #LOCK_NONE} should be used
     * to turn off wiping device.
     */
    public void setMaximumFailedPasswordsForWipe(int maximumFailedPasswordsForWipe) {
        // Accepts -1 (LOCK_NONE), 0 and positive counts; only values below -1 throw.
        if (maximumFailedPasswordsForWipe < LOCK_NONE) {
            throw new IllegalArgumentException("maximumFailedPasswordsForWipe should be positive value.");
        }
        this.maximumFailedPasswordsForWipe = maximumFailedPasswordsForWipe;
    }

    public long getMaximumTimeToLock() {
        return maximumTimeToLock;
    }

    /**
     * Sets time for maximum time to lock the device after goes inactive state.
     *
     * @param maximumTimeToLock maximum time to lock device. {@link #LOCK_NONE_TIMEOUT} should be used to turn off locking device.
     */
    public void setMaximumTimeToLock(long maximumTimeToLock) {
        this.maximumTimeToLock = maximumTimeToLock;
    }

    public int getPasswordMinimumLength() {
        return passwordMinimumLength;
    }

    /**
     * Sets the minimum length of the password.
     *
     * @param passwordMinimumLength minimum length of the password.
     */
    public void setPasswordMinimumLength(int passwordMinimumLength) {
        this.passwordMinimumLength = passwordMinimumLength;
    }

    public PasswordQuality getPasswordQuality() {
        return passwordQuality;
    }

    public void setPasswordQuality(@NotNull final PasswordQuality passwordQuality) {
        this.passwordQuality = passwordQuality;
    }

    public int getMinimumLetters() {
        return minimumLetters;
    }

    public void setMinimumLetters(int minimumLetters) {
        this.minimumLetters = minimumLetters;
    }

    public int getMinimumNumbers() {
        return minimumNumbers;
    }

    public void setMinimumNumbers(int minimumNumbers) {
        this.minimumNumbers = minimumNumbers;
    }

    public int getMinimumUpperCase() {
        return minimumUpperCase;
    }

    public void setMinimumUpperCase(int minimumUpperCase) {
        this.minimumUpperCase = minimumUpperCase;
    }

    public int getMinimumLowerCase() {
        return minimumLowerCase;
    }

    public void setMinimumLowerCase(int minimumLowerCase) {
        this.minimumLowerCase = minimumLowerCase;
    }

    public String getWarningText(final Context context) {
        // Pattern quality has no length rule, so the length text is left out.
        final String lengthWarning = getPasswordQuality() == DefaultPasswordQuality.PATTERN ? "" :
                context.getString(StringResourceIds.str_passwordpolicydialog_content_length, passwordMinimumLength);
        final String typeName = getPasswordQuality().toDisplayString(context);

        return lengthWarning +  (getPasswordQuality() == DefaultPasswordQuality.PATTERN
                ? typeName
                : context.getString(StringResourceIds.str_passwordpolicydialog_content_type, typeName));
    }

    /**
     * Identifies if passwords of this policy are required to at least one numeric and one non-alphanumeric character entered.
     *
     * @return {@code true} if at least one numeric and one non-alphanumeric character entered. {@code false} otherwise.
     */
    public boolean hasSpecialChars() {
        // The base policy never needs special characters; subclasses may return true.
        return false;
    }

    /**
     * Checks password satisfies password policy or not.
     *
     * @param passwordToCheck password which should be checked.
     * @return {@code true} if password satisfies to password policy. {@code false} otherwise.
     */
    public boolean isPasswordSatisfactory(CharSequence passwordToCheck) {
        boolean isSatisfactory = true;
        switch (getPasswordQuality().getSystemQuality()) {
            case DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED:
            case DevicePolicyManager.PASSWORD_QUALITY_SOMETHING:
                // An empty password fails here, as getPasswordFailedReason reports it as an
                // error.
                if (passwordToCheck.length() < DEFAULT_MIN_PASSWORD) {
                    isSatisfactory = false;
                }
                break;
            case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC:
                if (!isPasswordLengthSufficient(passwordToCheck)) {
                    isSatisfactory = false;
                }
                break;
            case DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC:
                // Rejects passwords made only of digits; an empty one fails the length check
                // unless the minimum is 0 or less.
                if (NUMERIC.matcher(passwordToCheck).matches() || !isPasswordLengthSufficient(passwordToCheck)) {
                    isSatisfactory = false;
                }
                break;
            case DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC:
                if (!ALPHANUM.matcher(passwordToCheck).lookingAt() || !isPasswordLengthSufficient(passwordToCheck)) {
                    isSatisfactory = false;
                }
                break;
            // Only COMPLEX is checked here; the letter, digit and case minimums are never
            // consulted.
            case DevicePolicyManager.PASSWORD_QUALITY_COMPLEX:
                if (!COMPLEX.matcher(passwordToCheck).lookingAt() || !isPasswordLengthSufficient(passwordToCheck)) {
                    isSatisfactory = false;
                }
                break;
            // Unknown qualities are always accepted.
            default:
                break;
        }
        return isSatisfactory;
    }

    /**
     * Returns failed reason for specified password.
     *
     * @param context          application context.
     * @param passwordToVerify password to verify according policy.
     * @return {@code null} if password satisfies to password policy, or reason of failure otherwise.
     */
    public String getPasswordFailedReason(Context context, CharSequence passwordToVerify) {
        // Mirrors isPasswordSatisfactory for each quality.
        String error = null;
        switch (passwordQuality.getSystemQuality()) {
            case DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED:
            case DevicePolicyManager.PASSWORD_QUALITY_SOMETHING:
                // Handles null as well as empty input.
                if (TextUtils.isEmpty(passwordToVerify)) {
                    error = context.getString(StringResourceIds.password_cannot_be_empty);
                } else if (passwordToVerify.length() < DEFAULT_MIN_PASSWORD) {
                    error = context.getString(StringResourceIds.password_requires_at_least_n_symbols, DEFAULT_MIN_PASSWORD);
                }
                break;
            case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC:
                if (!isPasswordLengthSufficient(passwordToVerify)) {
                    error = context.getString(StringResourceIds.password_requires_at_least_n_numbers, passwordMinimumLength);
                }
                break;
            case DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC:
                if (NUMERIC.matcher(passwordToVerify).matches() || !isPasswordLengthSufficient(passwordToVerify)) {
                    error = context.getString(StringResourceIds.password_requires_at_least_n_characters, passwordMinimumLength);
                }
                break;
            case DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC:
                if (!ALPHANUM.matcher(passwordToVerify).lookingAt() || !isPasswordLengthSufficient(passwordToVerify)) {
                    error = context.getString(StringResourceIds.password_requires_at_least_n_alnum_characters, passwordMinimumLength);
                }
                break;
            case DevicePolicyManager.PASSWORD_QUALITY_COMPLEX:
                if (!COMPLEX.matcher(passwordToVerify).lookingAt() || !isPasswordLengthSufficient(passwordToVerify)) {
                    error = context.getString(StringResourceIds.password_requires_at_least_n_chars_and_be_complex, passwordMinimumLength);
                }
                break;
            default:
                break;
        }
        return error;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("PasswordPolicy");
        sb.append("{maximumFailedPasswordsForWipe=").append(maximumFailedPasswordsForWipe);
        sb.append(", maximumTimeToLock=").append(maximumTimeToLock);
        sb.append(", passwordMinimumLength=").append(passwordMinimumLength);
        sb.append(", passwordQuality=").append(passwordQuality);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PasswordPolicy that = (PasswordPolicy) o;

        if (maximumFailedPasswordsForWipe != that.maximumFailedPasswordsForWipe) {
            return false;
        }
        if (maximumTimeToLock != that.maximumTimeToLock) {
            return false;
        }
        if (minimumLetters != that.minimumLetters) {
            return false;
        }
        if (minimumLowerCase != that.minimumLowerCase) {
            return false;
        }
        if (minimumNumbers != that.minimumNumbers) {
            return false;
        }
        if (minimumUpperCase != that.minimumUpperCase) {
            return false;
        }
        if (passwordMinimumLength != that.passwordMinimumLength) {
            return false;
        }

        // Default qualities are compared by identity and alphanumeric ones with equals; any other
        // quality type is never compared. Uniqueness, age and quality-specific fields do not take
        // part either.
        return !((getPasswordQuality() instanceof DefaultPasswordQuality && getPasswordQuality() != that.getPasswordQuality())
                || (getPasswordQuality() instanceof AlphanumericPasswordQuality && !getPasswordQuality().equals(that.getPasswordQuality())));
    }

    @Override
    public int hashCode() {
        int result = maximumFailedPasswordsForWipe;
        result = 31 * result + (int) (maximumTimeToLock ^ (maximumTimeToLock >>> 32));
        result = 31 * result + passwordMinimumLength;
        result = 31 * result + minimumLetters;
        result = 31 * result + minimumNumbers;
        result = 31 * result + minimumUpperCase;
        result = 31 * result + minimumLowerCase;
        // Quality has its own hashCode here, but equals may ignore it for other quality types, so
        // equal objects could hash differently.
        result = 31 * result + (passwordQuality != null ? passwordQuality.hashCode() : 0);
        return result;
    }

    protected boolean isPasswordLengthSufficient(CharSequence password) {
        // A minimum of 0 or less disables the length check.
        return passwordMinimumLength <= 0 || passwordMinimumLength <= password.length();
    }

    public int getUniquePasswordsBeforeReuse() {
        return uniquePasswordsBeforeReuse;
    }

    public void setUniquePasswordsBeforeReuse (int uniquePasswordsBeforeReuse) {
        this.uniquePasswordsBeforeReuse = uniquePasswordsBeforeReuse;
    }

    public long getMaximumPasswordAge() {
        return maximumPasswordAge;
    }

    public void setMaximumPasswordAge(long maximumPasswordAge) {
        this.maximumPasswordAge = maximumPasswordAge;
    }
}

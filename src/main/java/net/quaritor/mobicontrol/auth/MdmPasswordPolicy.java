/*
 * A password policy with extra MDM limits, such as a minimum number of special characters,
 * sequence-length limits and a minimum change length. Special characters affect validation only
 * when the system quality is complex and the minimum is above zero. In that case both the
 * satisfaction check and the failure reason count SPECIAL_CHARS matches. Equality and the hash
 * code combine these fields with the base ones and with the inherited age and reuse values.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.resources2.StringResourceIds;

public class MdmPasswordPolicy extends PasswordPolicy {

    /**
     * Matches a single character from a fixed set of punctuation marks, such as ~, !, @, #,
     * brackets, quotes, slashes and |. Letters, digits and spaces never match.
     */
    private static final Pattern SPECIAL_CHARS = Pattern.compile("~|`|!|@|#|\\$|%|\\^|&|\\*|\\(|\\)|-|\\+|\\{|\\}|\\[|\\]|:|;|\\'|"
            + "\\\"|,|\\.|/|\\?|\\||\\\\");
    /**
     * The minimum number of SPECIAL_CHARS matches a password needs. A value of zero turns the
     * special-character rule off, as hasSpecialChars shows.
     */
    private int minimumNonAlphanumericNumber;
    private boolean cacAuthenticationEnabled;
    private int maximumCharSequenceLength;
    private boolean passwordVisibilityEnabled;
    private int minimumChangeLength;
    private int maximumNumericSequenceLength;

    public MdmPasswordPolicy(final PasswordQuality passwordQuality) {
        super(passwordQuality);
    }

    public int getMinimumNonAlphanumericNumber() {
        return minimumNonAlphanumericNumber;
    }

    public void setMinimumNonAlphanumericNumber(final int minimumNonAlphanumericNumber) {
        this.minimumNonAlphanumericNumber = minimumNonAlphanumericNumber;
    }

    public boolean isCacAuthenticationEnabled() {
        return cacAuthenticationEnabled;
    }

    public void setCacAuthenticationEnabled(boolean cacAuthenticationEnabled) {
        this.cacAuthenticationEnabled = cacAuthenticationEnabled;
    }

    @Override
    public String getWarningText(final Context ctx) {
        String warning = super.getWarningText(ctx);
        // The extra text is added only for qualities other than pattern, numeric and alphabetic,
        // and only when the minimum is nonzero. For example, complex quality with a minimum of 2
        // appends the complex-characters text with 2 filled in.
        if ((getPasswordQuality() != DefaultPasswordQuality.PATTERN) &&
                (getPasswordQuality() != DefaultPasswordQuality.NUMERIC) &&
                (getPasswordQuality() != DefaultPasswordQuality.ALPHABETIC) &&
                minimumNonAlphanumericNumber != 0) {
            warning = warning + ctx.getString(StringResourceIds.str_password_quality_complex_chars, minimumNonAlphanumericNumber);
        }
        return warning;
    }

    public int getMaximumCharSequenceLength() {
        return maximumCharSequenceLength;
    }

    public void setMaximumCharSequenceLength(int maximumCharSequenceLength) {
        this.maximumCharSequenceLength = maximumCharSequenceLength;
    }

    public boolean isPasswordVisibilityEnabled() {
        return passwordVisibilityEnabled;
    }

    public void setPasswordVisibilityEnabled(boolean passwordVisibilityEnabled) {
        this.passwordVisibilityEnabled = passwordVisibilityEnabled;
    }

    public int getMinimumChangeLength() {
        return minimumChangeLength;
    }

    public void setMinimumChangeLength(int minimumChangeLength) {
        this.minimumChangeLength = minimumChangeLength;
    }

    public int getMaximumNumericSequenceLength() {
        return maximumNumericSequenceLength;
    }

    public void setMaximumNumericSequenceLength(int maximumNumericSequenceLength) {
        this.maximumNumericSequenceLength = maximumNumericSequenceLength;
    }

    @SuppressWarnings({"PMD.OverrideBothEqualsAndHashcode", "SimplifiableIfStatement"})
    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        // A null or an object of a different class fails here, so a subclass instance is never
        // equal even when its fields match. super.equals must also agree.
        if (!isSimpleCase(o)) { return false; }

        final MdmPasswordPolicy that = (MdmPasswordPolicy) o;

        if (cacAuthenticationEnabled != that.cacAuthenticationEnabled) { return false; }
        if (maximumCharSequenceLength != that.maximumCharSequenceLength) { return false; }
        if (maximumNumericSequenceLength != that.maximumNumericSequenceLength) { return false; }
        if (getMaximumPasswordAge() != that.getMaximumPasswordAge()) { return false; }
        if (minimumChangeLength != that.minimumChangeLength) { return false; }
        if (minimumNonAlphanumericNumber != that.minimumNonAlphanumericNumber) { return false; }
        if (passwordVisibilityEnabled != that.passwordVisibilityEnabled) { return false; }
        if (getUniquePasswordsBeforeReuse() != that.getUniquePasswordsBeforeReuse()) { return false; }
        return cacAuthenticationEnabled == that.cacAuthenticationEnabled;
    }

    private boolean isSimpleCase(Object o) {
        return o != null && getClass() == o.getClass() && super.equals(o);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + minimumNonAlphanumericNumber;
        result = 31 * result + (int) (getMaximumPasswordAge() ^ (getMaximumPasswordAge() >>> 32));
        result = 31 * result + getUniquePasswordsBeforeReuse();
        result = 31 * result + minimumChangeLength;
        result = 31 * result + (passwordVisibilityEnabled ? 1 : 0);
        result = 31 * result + maximumCharSequenceLength;
        result = 31 * result + maximumNumericSequenceLength;
        result = 31 * result + (cacAuthenticationEnabled ? 1 : 0);
        return result;
    }

    @Override
    public boolean hasSpecialChars() {
        // Any positive minimum counts, and the policy's quality is not checked here.
        return getMinimumNonAlphanumericNumber() > 0;
    }

    @Override
    public String getPasswordFailedReason(final Context context, final CharSequence password) {
        String reason = null;
        // On this branch the base failure reason is not used; the result comes only from the two
        // checks below.
        if (getPasswordQuality().getSystemQuality() == DevicePolicyManager.PASSWORD_QUALITY_COMPLEX && hasSpecialChars()) {
            // report the alphanumeric requirement the same way as when special chars are not required;
            // a missing special chars count takes precedence
            if (!ALPHANUM.matcher(password).matches() || !isPasswordLengthSufficient(password)) {
                reason = context.getString(StringResourceIds.password_requires_at_least_n_alnum_characters, getPasswordMinimumLength());
            }
            // This check runs after the alphanumeric check and overwrites its message, so when
            // both fail only the special-characters reason is returned. When both pass, the result
            // stays null. Example: with a minimum of 2, "abc!" has one match and gets the
            // special-characters text.
            if (countSpecialChars(password) < getMinimumNonAlphanumericNumber()) {
                reason = context.getString(StringResourceIds.password_requires_at_least_n_special_characters,
                        getMinimumNonAlphanumericNumber());
            }
        } else {
            reason = super.getPasswordFailedReason(context, password);
        }
        return reason;
    }

    @Override
    public boolean isPasswordSatisfactory(final CharSequence password) {
        boolean result = super.isPasswordSatisfactory(password);

        if (getPasswordQuality().getSystemQuality() == DevicePolicyManager.PASSWORD_QUALITY_COMPLEX && hasSpecialChars()) {
            // The non-short-circuit & still counts the special characters when the base check has
            // already failed, but the result is the same as with &&.
            result = result & countSpecialChars(password) >= getMinimumNonAlphanumericNumber();
        }
        return result;
    }

    private static int countSpecialChars(final CharSequence password) {
        Matcher m = SPECIAL_CHARS.matcher(password);
        int subCounter = 0;
        // Each find call moves past one single-character match, so the loop counts characters;
        // "a!b#c" gives 2.
        while (m.find()) {
            subCounter++;
        }
        return subCounter;
    }
}

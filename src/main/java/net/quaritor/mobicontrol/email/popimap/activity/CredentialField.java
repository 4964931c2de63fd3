/*
 * Pairs each credential input with a regex check and the string resource id of its error message.
 * Only EMAIL has its own pattern. The other four share PATTERN_ANY and reuse the user name and
 * password messages for both the in and out sides.
 */
package net.quaritor.mobicontrol.email.popimap.activity;

import java.util.regex.Pattern;

import net.quaritor.mobicontrol.resources2.StringResourceIds;

enum CredentialField {
    EMAIL(EmailPasswordDialogActivity.PATTERN_EMAIL, StringResourceIds.ipe_bad_email),
    USER_NAME(EmailPasswordDialogActivity.PATTERN_ANY, StringResourceIds.ipe_bad_username),
    PASSWORD(EmailPasswordDialogActivity.PATTERN_ANY, StringResourceIds.ipe_bad_password),
    USER_NAME_OUT(EmailPasswordDialogActivity.PATTERN_ANY, StringResourceIds.ipe_bad_username),
    PASSWORD_OUT(EmailPasswordDialogActivity.PATTERN_ANY, StringResourceIds.ipe_bad_password);

    private final Pattern patternValidator;
    private final int resourceId;

    CredentialField(final Pattern patternValidator, final int resourceId) {
        this.patternValidator = patternValidator;
        this.resourceId = resourceId;
    }

    public boolean isValid(String value) {
        // The whole value must match the pattern, not just part of it; a null value makes
        // Pattern.matcher throw.
        return patternValidator.matcher(value).matches();
    }

    public int getResourceId() {
        return resourceId;
    }
}

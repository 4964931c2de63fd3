/*
 * Lists the account inputs of the EAS password dialog. Each input pairs a pattern from
 * EasPasswordDialogActivity, which its value must fit, with the string resource id of its
 * bad-value message.
 */
package net.quaritor.mobicontrol.email.exchange.activity;

import java.util.regex.Pattern;

import net.quaritor.mobicontrol.resources2.StringResourceIds;

enum AccountField {
    UserName(EasPasswordDialogActivity.ANY_PATTERN, StringResourceIds.eas_bad_username),
    Email(EasPasswordDialogActivity.EMAIL_PATTERN, StringResourceIds.eas_bad_email),
    Password(EasPasswordDialogActivity.ANY_PATTERN, StringResourceIds.eas_bad_password);

    private final Pattern validator;
    private final int resourceId;

    AccountField(final Pattern validator, final int resourceId) {
        this.validator = validator;
        this.resourceId = resourceId;
    }

    /**
     * Uses matches(), so the whole value must fit the pattern, not only part of it. A null value
     * makes Pattern.matcher throw NullPointerException.
     */
    public boolean isValid(String value) {
        return validator.matcher(value).matches();
    }

    public int getResourceId() {
        return resourceId;
    }
}

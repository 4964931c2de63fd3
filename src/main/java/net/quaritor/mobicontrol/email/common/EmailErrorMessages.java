/*
 * Chooses the string resource id for an email error from the account type, using IMAP- or
 * POP-specific messages where they exist.
 */
package net.quaritor.mobicontrol.email.common;

import net.quaritor.mobicontrol.resources2.StringResourceIds;

public final class EmailErrorMessages {

    private EmailErrorMessages() {
    }

    /**
     * Returns 0 for any type other than IMAP or POP, null included, with no general fallback such
     * as getCreateErrorMessage has.
     */
    public static int getModifyErrorMessage(final EmailAccountType accountType) {

        int errorMessage = 0;

        if (accountType == EmailAccountType.IMAP) {
            errorMessage = StringResourceIds.str_cannot_modify_imap_account;
        } else if (accountType == EmailAccountType.POP) {
            errorMessage = StringResourceIds.str_cannot_modify_pop_account;
        }

        return errorMessage;
    }

    public static int getCreateErrorMessage(final EmailAccountType accountType) {
        final int errorMessage;

        if (accountType == EmailAccountType.IMAP) {
            errorMessage = StringResourceIds.str_cannot_create_imap_account;
        } else if (accountType == EmailAccountType.POP) {
            errorMessage = StringResourceIds.str_cannot_create_pop_account;
        } else {
            errorMessage = StringResourceIds.cannot_create_email_account;
        }

        return errorMessage;
    }

    public static int getDefaultErrorMessage() {
        return StringResourceIds.error_email_default_error;
    }

    /**
     * Takes a type name as text. Matching ignores case, so "IMAP" picks the IMAP message; a null
     * name fails both checks and gets the general one.
     */
    public static int getCancelErrorMessage(final String accountType) {
        final int errorMessage;

        if (isImapName(accountType)) {
            errorMessage = StringResourceIds.str_user_canceled_imap_account;
        } else if (isPopName(accountType)) {
            errorMessage = StringResourceIds.str_user_canceled_pop_account;
        } else {
            errorMessage = StringResourceIds.str_user_canceled_email_account;
        }

        return errorMessage;
    }

    private static boolean isImapName(final String accountType) {
        return "".equalsIgnoreCase(accountType) || "imap".equalsIgnoreCase(accountType);
    }

    /**
     * Accepts "pop3", not "pop" as EmailAccountType.fromString does, so "pop" falls through to the
     * general cancel message.
     */
    private static boolean isPopName(final String accountType) {
        return "".equalsIgnoreCase(accountType) || "pop3".equalsIgnoreCase(accountType);
    }
}

/*
 * Constants shared by the email code: bundle keys, status markers, patterns for pipe-separated
 * text, and the row id the DAO treats as failure.
 */
package net.quaritor.mobicontrol.email.common;

import java.util.regex.Pattern;

/**
 * Shared email constants.
 */
public final class EmailConstants {

    public static final String EMPTY = "";

    public static final String NOTIFY = "notify";

    public static final String SETTINGS = "settings";


    public static final String DEFERRED_CREATION_STATUS = "DEFERRED_CREATION";

    public static final String BUSY_CREATION_STATUS = "BUSY_CREATION";

    public static final String EMAIL = "email";

    public static final String EMAIL_CONFIG = "EmailConfig";

    /**
     * Equals the -1 SQLiteDatabase.replace returns on failure, which
     * EmailAccountIdMappingDao.insert checks.
     */
    public static final long INVALID_ACCOUNT_ID = -1L;

    public static final String SEPARATOR = "|";

    /**
     * The Java literal holds the text \NULL\ with one backslash at each end.
     */
    public static final String NULL_MARKER = "\\NULL\\";

    public static final String BAD_ACCOUNT = "BAD_ACCOUNT";

    public static final int STATUS_CODE_3 = 3;

    public static final int STATUS_CODE_2 = 2;

    public static final int STATUS_CODE_1 = 1;

    public static final int STATUS_CODE_0 = 0;

    public static final int RESULT_CODE_1 = 1;

    public static final int RESULT_CODE_2 = 2;

    public static final int RESULT_CODE_3 = 3;

    /**
     * Bundle keys used to pass email data.
     */
    public static final String EXTRA_SETTINGS_ID = "emailSettingsId";

    public static final String EXTRA_EMAIL_ADDRESS = "emailAddress";

    public static final String EXTRA_USER_NAME = "emailUserName";

    public static final String EXTRA_PASSWORD = "emailPassword";

    public static final String EXTRA_OUT_USER_NAME = "emailOutUserName";

    public static final String EXTRA_OUT_PASSWORD = "emailOutPassword";

    /**
     * The separator is escaped because a bare | means alternation in a regex; escaped, splitting
     * "a|b" yields "a" and "b". Both pipe patterns compile the same expression.
     */
    public static final Pattern PIPE_PATTERN = Pattern.compile("\\" + SEPARATOR);

    public static final Pattern PIPE_SPLIT_PATTERN = Pattern.compile("\\" + SEPARATOR);

    /**
     * Matches one ASCII digit, not a run.
     */
    public static final Pattern DIGIT_PATTERN = Pattern.compile("[0-9]");

    /**
     * Private, so the class is never instantiated.
     */
    private EmailConstants() {
    }
}

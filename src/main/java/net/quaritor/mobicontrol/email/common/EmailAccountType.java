/*
 * Email account types, each with a numeric code, an intern code the DAO stores, and a display
 * name, with lookups back from text and from int.
 */
package net.quaritor.mobicontrol.email.common;

import com.google.common.base.Strings;

public enum EmailAccountType {
    UNDEFINED(0, "unknown", "UNKNOWN"),

    /**
     * Account type for POP3 account.
     */
    POP(1, "", "POP3"),

    /**
     * Account type for IMAP account.
     */
    IMAP(2, "", "IMAP"),

    /**
     * Account type for Exchange account.
     */
    EXCHANGE(3, "", "EXCHANGE"),

    /**
     * Account type for Nitrodesk account.
     */
    NITRODESK(4, "", "NITRODESK"),

    /**
     * Hybrid account type which is combination of POP and IMAP accounts.
     */
    POP_IMAP(100, "", "POP3&IMAP");

    private final int code;

    private final String internCode;

    private final String displayName;

    EmailAccountType(final int code, final String internCode, final String displayName) {
        this.code = code;
        this.internCode = internCode;
        this.displayName = displayName;
    }

    public int getCode() {
        return code;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getInternCode() {
        return internCode;
    }

    /**
     * Case-insensitive: "pop" gives POP, "imap" IMAP, "exchange" EXCHANGE, "nitrodesk" NITRODESK;
     * null, empty or other text gives UNDEFINED. No branch returns POP_IMAP. The DAO reads stored
     * intern codes back through here, so an unmatched one, such as UNDEFINED's "unknown", returns
     * UNDEFINED.
     */
    public static EmailAccountType fromString(final String value) {
        EmailAccountType type;

        if (Strings.isNullOrEmpty(value)) {
            type = UNDEFINED;
        } else if ("".equalsIgnoreCase(value) || "pop".equalsIgnoreCase(value)) {
            type = POP;
        } else if ("".equalsIgnoreCase(value) || "imap".equalsIgnoreCase(value)) {
            type = IMAP;
        } else if ("".equalsIgnoreCase(value) || "exchange".equalsIgnoreCase(value)) {
            type = EXCHANGE;
        } else if ("".equalsIgnoreCase(value) || "nitrodesk".equalsIgnoreCase(value)) {
            type = NITRODESK;
        } else {
            type = UNDEFINED;
        }

        return type;
    }

    /**
     * Scans values() for the first matching code, else UNDEFINED; 100 gives POP_IMAP and 5 gives
     * UNDEFINED.
     */
    public static EmailAccountType fromInt(final int value) {

        EmailAccountType result = UNDEFINED;

        for (final EmailAccountType type : values()) {
            if (type.code == value) {
                result = type;
                break;
            }
        }

        return result;
    }
}

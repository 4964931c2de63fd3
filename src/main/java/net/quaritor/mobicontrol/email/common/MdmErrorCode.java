/*
 * Result codes of MDM email operations, with fixed integer values looked up from an int by
 * fromInt.
 */
package net.quaritor.mobicontrol.email.common;

/**
 * Result codes of MDM email operations.
 */
public enum MdmErrorCode {
    MDM_EC_OK(0),
    MDM_EC_FAIL(1),
    MDM_EC_CANCELLED(2),
    MDM_EC_MEMORY_ERROR(3),
    MDM_EC_NETWORK_ERROR(4),
    MDM_EC_ACCOUNT_ERROR(5),
    MDM_EC_ACCOUNT_SETTING_ERROR(6),
    MDM_EC_SERVER_ERROR(7),
    MDM_EC_SERVICE_ERROR(8),
    MDM_EC_TIMEOUT(9),
    MDM_EC_ACCOUNT_EXIST_ERROR(10),
    MDM_EC_ACCOUNT_NOT_FOUND_ERROR(11),
    MDM_EC_ACCOUNT_MAX_COUNT_ERROR(12),
    MDM_EC_ACCOUNT_FORMAT_ERROR(13),
    MDM_EC_USIM_CHANGED_ERROR(14),
    MDM_EC_BAD_REQUEST_ERROR(15),

    MDM_EC_MAX(16);

    final int code;

    MdmErrorCode(final int code) {
        this.code = code;
    }

    public static MdmErrorCode fromInt(int errorCode) {
        // Indexes values() by the code, which works because each constant's code equals its
        // position, 0 through 16; constants must stay in code order. Any other number throws
        // ArrayIndexOutOfBoundsException.
        return values()[errorCode];
    }

    public int code() {
        return code;
    }
}

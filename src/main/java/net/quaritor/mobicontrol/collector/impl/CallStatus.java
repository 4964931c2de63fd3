/*
 * Defines call outcomes with numeric codes and derives an outcome from a call direction plus a
 * dsValue flag.
 */
package net.quaritor.mobicontrol.collector.impl;

public enum CallStatus {
    CALL_STATUS_MISSED(0),
    CALL_STATUS_NO_ANSWER(1),
    CALL_STATUS_CONNECTED(2),
    CALL_STATUS_VOICE_MAIL(3),
    CALL_STATUS_BLOCKED(4);

    private final int value;

    private CallStatus(final int v) {
        this.value = v;
    }

    public int toInt() {
        return this.value;
    }

    /**
     * Unlike CallDirection.fromInt, an unmatched code such as 5 returns null, so callers have to
     * check the result.
     */
    public static CallStatus fromInt(final int value) {
        for (CallStatus type : values()) {
            if (type.toInt() == value) {
                return type;
            }
        }
        return null;
    }

    /**
     * Any nonzero dsValue gives CONNECTED whatever the direction; with 0, missed maps to MISSED,
     * either blocked direction to BLOCKED, and every other direction to NO_ANSWER, so
     * (CALL_DIR_INCOMING, 0) yields NO_ANSWER. The flag is the parameter, not
     * direction.toDsValue().
     */
    public static CallStatus fromCallType(final CallDirection direction, final int dsValue) {
        CallStatus status = CallStatus.CALL_STATUS_CONNECTED;
        if (dsValue == 0) {
            switch (direction) {
            case CALL_DIR_MISSED:
                status = CallStatus.CALL_STATUS_MISSED;
                break;
            case CALL_DIR_BLOCKED_OUTGOING:
            case CALL_DIR_BLOCKED_INCOMING:
                status = CallStatus.CALL_STATUS_BLOCKED;
                break;
            default:
                status = CallStatus.CALL_STATUS_NO_ANSWER;
            }
        }
        return status;
    }

}

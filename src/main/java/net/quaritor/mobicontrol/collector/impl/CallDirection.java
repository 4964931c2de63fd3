/*
 * Maps numeric call-type codes to directions, each paired with a second code, dsValue, that is 0
 * for incoming, missed and blocked incoming calls and 1 for the rest.
 */
package net.quaritor.mobicontrol.collector.impl;

public enum CallDirection {
    CALL_DIR_INCOMING(1, 0),
    CALL_DIR_OUTGOING(2, 1),
    CALL_DIR_MISSED(3, 0),
    CALL_DIR_VOICE_MAIL(4, 1),
    CALL_DIR_BLOCKED_OUTGOING(5, 1),
    CALL_DIR_BLOCKED_INCOMING(6, 0),
    CALL_DIR_UNKNOWN(-1, 1);

    private final int value;
    private final int dsValue;

    private CallDirection(final int v, final int dv) {
        this.value = v;
        this.dsValue = dv;
    }

    public int toInt() {
        return this.value;
    }

    public int toDsValue() {
        return this.dsValue;
    }

    /**
     * Linear scan over all constants; a code without a match, such as 0 or 7, yields
     * CALL_DIR_UNKNOWN rather than null.
     */
    public static CallDirection fromInt(final int value) {
        for (CallDirection type : values()) {
            if (type.toInt() == value) {
                return type;
            }
        }
        return CallDirection.CALL_DIR_UNKNOWN;
    }
}

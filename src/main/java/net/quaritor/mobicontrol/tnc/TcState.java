/*
 * Maps each TC state to the integer stored in settings and marks whether the state is permissive.
 * of looks an integer back up in a table built once in the static block. An integer with no
 * constant, such as 1, makes of return null.
 */
package net.quaritor.mobicontrol.tnc;

import java.util.HashMap;
import java.util.Map;

public enum TcState {
    NO_TC(0, true),
    PENDING_FOR_ACCEPTANCE(2, false),
    ACCEPTED(3, true),
    REJECTED(4, false);

    private static final Map<Integer, TcState> STATES = new HashMap<>();
    private final int value;
    private final boolean permissive;

    static {
        final TcState[] states = TcState.values();
        for (TcState state : states) {
            STATES.put(state.getValue(), state);
        }
    }

    TcState(final int value, final boolean perm) {
        this.value = value;
        this.permissive = perm;
    }

    public boolean isPermissive() {
        return permissive;
    }

    public int getValue() {
        return value;
    }

    public static TcState of(final int value) {
        return STATES.get(value);
    }
}

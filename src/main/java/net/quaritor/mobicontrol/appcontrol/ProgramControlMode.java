/*
 * Lists the program control modes, pairs each with a fixed integer code, and maps codes back to
 * modes.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.common.base.Optional;

/**
 * Supported program control modes
 */
public enum ProgramControlMode {
    None(0),
    /**
     * Codes do not follow declaration order: Blacklist is 3, Whitelist is 2, and no mode uses 1.
     */
    Blacklist(3),
    Whitelist(2);

    private final int modeValue;

    ProgramControlMode(int modeValue) {
        this.modeValue = modeValue;
    }

    /**
     * Searches all modes in order, so fromInt(2) gives Whitelist and fromInt(1) gives absent.
     */
    public static Optional<ProgramControlMode> fromInt(final int enumValue) {
        Optional<ProgramControlMode> match = Optional.absent();
        for (final ProgramControlMode value : ProgramControlMode.values()) {
            if (value.getValue() == enumValue) {
                match = Optional.of(value);
                break;
            }
        }
        return match;
    }

    public int getValue() {
        return modeValue;
    }

}

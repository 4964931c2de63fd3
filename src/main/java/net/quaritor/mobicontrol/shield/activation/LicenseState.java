/*
 * Maps license lifecycle states to the integer codes BaseLicenseStorage persists; codes 3 to 9 are
 * activation failures and 20 to 22 are deactivation states.
 */
package net.quaritor.mobicontrol.shield.activation;

import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;

public enum LicenseState {
    NONE(0),
    PENDING_ACTIVATION(1),
    ACTIVE(2),

    ACTIVATING_ERROR_DISABLE_ACTIVATION_KEY(3),
    ACTIVATING_ERROR_INVALID_ACTIVATION_KEY(4),
    ACTIVATING_ERROR_TOO_MANY_ACTIVATION(5),
    ACTIVATING_ERROR_UNEXPECTED_ERROR(6),
    ACTIVATING_ERROR_LICENSE_CHECK_FAILURE(7),
    ACTIVATING_ERROR_LICENSE_EXPIRED(8),
    ACTIVATING_UNKNOWN_ERROR(9),

    PENDING_DEACTIVATION(20),
    DEACTIVATED(21),
    DEACTIVATING_ERROR_REASON(22);

    private final int value;

    LicenseState(int value) {
        this.value = value;
    }

    /**
     * Linear search over all constants: 21 gives DEACTIVATED, while an unused code such as 15
     * gives absent rather than throwing.
     */
    @NotNull
    public static Optional<LicenseState> of(int value) {
        for (LicenseState state : LicenseState.values()) {
            if (state.getValue() == value) {
                return Optional.of(state);
            }
        }

        return Optional.absent();
    }

    public int getValue() {
        return value;
    }
}

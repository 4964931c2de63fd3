package net.quaritor.comm.connection.state;

import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import net.quaritor.mobicontrol.util.EnumUtils;

/**
 * Possible Connection States
 */
public enum MachineState {
    /**
     * Ordinals are published in state-change bundles, so keep this order stable.
     */
    CONNECTING_TO_ENROLLMENT_SERVER,
    ENROLLING,
    CONNECTED,
    //This is a starting state
    DISCONNECTED(true),
    CONNECTING,
    DISCONNECTING,
    WAITING,
    ENROLLED;

    private boolean isStarting;

    MachineState() {
        this(false);
    }

    /**
     * Only DISCONNECTED passes true, which makes it the machine's starting state.
     */
    MachineState(boolean isStarting) {
        this.isStarting = isStarting;
    }

    @NotNull
    public static Optional<MachineState> forName(@Nullable String name) {
        return EnumUtils.parseEnum(MachineState.class, name);
    }

    /**
     * Return true if this connection state is a valid starting state
     *
     * @return true if this connection state is a valid starting state
     */
    public boolean isStartingState() {
        return isStarting;
    }

    public static String[] disconnectingOrDisconnected() {
        return new String[]{DISCONNECTING.name(), DISCONNECTED.name()};
    }
}

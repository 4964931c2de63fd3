package net.quaritor.comm.connection.state;

import net.quaritor.connection.wire.ConnectionContext;

import org.jetbrains.annotations.NotNull;

/**
 * The interface allows to interact on a MC level and from within the {@link State}
 */
public interface StateMachineEnvironment {
    /**
     * Callbacks that states use to log events, request transitions and publish changes.
     */
    void logEvent(String paramString);

    void switchTo(@NotNull MachineState paramMachineState);

    void notifyStateChange(MachineState paramMachineState1, MachineState paramMachineState2);

    @NotNull
    ConnectionContext getContext();
}

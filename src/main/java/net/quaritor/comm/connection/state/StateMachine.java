/*
 * Read-and-command view of the connection state machine for outside callers.
 */
package net.quaritor.comm.connection.state;

public interface StateMachine {
    MachineState getState();

    void handleAction(ConnectionCommand paramConnectionCommand) throws InvalidStateException;

    boolean isInactive();
}

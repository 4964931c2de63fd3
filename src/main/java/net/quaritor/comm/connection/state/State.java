package net.quaritor.comm.connection.state;

/**
 * The interface defines expected behavior of a concrete connection state
 */
public interface State extends Runnable {
    /**
     * A concrete connection state that runs as a task and reacts to commands.
     */
    void onDisconnect();

    /**
     * Handles given action and calls {@link StateMachineEnvironment#switchTo(MachineState)} to transition to a new state if needed
     *
     * @param action action to handle.
     */
    void handleAction(ConnectionCommand action);
}

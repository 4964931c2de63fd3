package net.quaritor.comm.connection.state;

/**
 * Creates a connection {@link State instances}
 *
 */
public interface StateFactory {
    /**
     * Creates connection state instance
     *
     * @return connection state
     */
    State create(StateMachineEnvironment stateMachineEnvironment);
}

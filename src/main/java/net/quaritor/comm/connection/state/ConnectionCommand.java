package net.quaritor.comm.connection.state;

/**
 * Commands that may have impact on connection behavior.
 */

public enum ConnectionCommand {
    /**
     * Commands sent through StateMachine.handleAction.
     */
    CONNECT,

    CONNECT_TO_ENROLLMENT, DISCONNECT

}

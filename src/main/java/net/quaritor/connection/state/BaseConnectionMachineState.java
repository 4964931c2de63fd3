/*
 * Base of every connection state. run executes a state's activation in two steps, onDisconnect and
 * then onActivateFinished2, on whatever thread calls it, and records that thread so
 * interruptExecution can interrupt it. handleAction maps the CONNECT, CONNECT_TO_ENROLLMENT and
 * DISCONNECT commands to overridable hooks. The default hooks only log a fatal message, so each
 * state overrides just the commands it accepts.
 */
package net.quaritor.connection.state;

import net.quaritor.comm.connection.state.ConnectionCommand;
import net.quaritor.comm.connection.state.InvalidStateException;
import net.quaritor.comm.connection.state.State;
import net.quaritor.comm.connection.state.StateMachineEnvironment;
import net.quaritor.mobicontrol.logging.Logger;

public abstract class BaseConnectionMachineState implements State {

    public static final String UNEXPECTED_STATE_MESSAGE = "[%s] unexpected state to handle [%s] event";

    private final StateMachineEnvironment stateMachine;
    private final Logger logger;
    /**
     * Only run sets it; for a state that never ran it stays null and interruptExecution does
     * nothing.
     */
    private Thread stateThread;

    protected BaseConnectionMachineState(final StateMachineEnvironment stateMachine) {
        this.stateMachine = stateMachine;
        this.logger = stateMachine.getContext().getLogger();
    }

    @Override
    public void run() {
        // Recorded before activation so that an interrupt issued during onDisconnect reaches this
        // thread.
        stateThread = Thread.currentThread();

        logger.debugFormat("[BaseConnectionMachineState][activate] state[%s] start", getClass().getSimpleName());

        onDisconnect();
        logger.debugFormat("[BaseConnectionMachineState][activate] state[%s] onActivateFinished()", getClass().getSimpleName());

        // Runs after onDisconnect returns, whether it finished normally or ended early; subclasses
        // use it to pick the next state.
        onActivateFinished2();
        logger.debugFormat("[BaseConnectionMachineState][activate] state[%s] end", getClass().getSimpleName());
    }

    protected abstract void onActivateFinished2();

    protected void interruptExecution() {
        // Clearing the reference makes a second call a no-op instead of interrupting the same
        // thread again.
        if (stateThread != null) {
            stateThread.interrupt();
            stateThread = null;
        }
    }

    @Override
    public synchronized void handleAction(final ConnectionCommand event) {
        logger.info(String.format("[BaseConnectionMachineState][handleEvent] state[%s] event[%s] start", getClass().getSimpleName(), event));

        switch (event) {
            case CONNECT:
                onConnect();
                break;

            case CONNECT_TO_ENROLLMENT:
                onConnectToEnrollment();
                break;

            case DISCONNECT:
                onDisconnect2();
                break;

            default:
                // Any command without a case above is rejected with an exception rather than
                // logged.
                throw new InvalidStateException(String.format(
                        "[BaseConnectionMachineState][handleEvent] Hey don't do this go and support this state across stateMachine!!! Invalid state [%s] StateEvent [%s]",
                        this, event));
        }
        logger.info(String.format("[BaseConnectionMachineState] handle event state[%s] event[%s] end", getClass().getSimpleName(), event));
    }

    protected void onDisconnect2() {
        logger.fatal(String.format(UNEXPECTED_STATE_MESSAGE, getClass().getSimpleName(),
                "DISCONNECTING"));
    }

    protected void onConnectToEnrollment() {
        logger.fatal(String.format(UNEXPECTED_STATE_MESSAGE, getClass().getSimpleName(),
                "CONNECTING_TO_ENROLLMENT"));
    }

    protected void onConnect() {
        logger.fatal(String.format(UNEXPECTED_STATE_MESSAGE, getClass().getSimpleName(),
                "CONNECTING"));
    }

    protected StateMachineEnvironment getStateMachine() {
        return stateMachine;
    }

    protected Logger getLogger() {
        return logger;
    }

}

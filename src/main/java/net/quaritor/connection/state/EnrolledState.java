/*
 * Runs after an enrollment session. Activation closes the stream, clears the endpoint and closes
 * the raw socket on the shared context. The finish then clears the socket reference and goes to
 * CONNECTING when the injected settings hold a connection configuration, or to DISCONNECTED
 * otherwise.
 */
package net.quaritor.connection.state;

import com.google.common.base.Optional;

import java.io.IOException;
import java.net.Socket;

import net.quaritor.comm.connection.state.MachineState;
import net.quaritor.comm.connection.state.StateMachineEnvironment;
import net.quaritor.connection.wire.SocketStream;
import net.quaritor.deployment.ConnectionSettings;

public class EnrolledState extends BaseConnectionMachineState {
    private final ConnectionSettings settings;

    public EnrolledState(final StateMachineEnvironment stateMachine, final ConnectionSettings connectionSettings) {
        super(stateMachine);

        this.settings = connectionSettings;
    }

    @Override
    protected void onActivateFinished2() {
        getStateMachine().getContext().setSocket(null);
        if (settings.hasConnectionConfiguration()) {
            getStateMachine().switchTo(MachineState.CONNECTING);
        } else {
            getStateMachine().switchTo(MachineState.DISCONNECTED);
        }
    }

    @Override
    public void onDisconnect() {
        // One try covers all steps, so a failure closing the stream leaves the endpoint set and
        // the raw socket open.
        try {
            Optional<SocketStream> socketOptional = getStateMachine().getContext().getStream();
            if (socketOptional.isPresent()) {
                socketOptional.get().close();
                getStateMachine().getContext().setStream(null);
            }

            getStateMachine().getContext().setEndpoint(null);

            Optional<Socket> guardedSocketRawOptional = getStateMachine().getContext().getSocket();
            // Unlike DisconnectingState, this closes the raw socket even if it already reports
            // closed.
            if (guardedSocketRawOptional.isPresent()) {
                guardedSocketRawOptional.get().close();
                getStateMachine().getContext().setSocket(null);
            }
        } catch (IOException e) {
            getLogger().debugFormat("[EnrolledState][activate] Failed to properly close socket", e);
        }
    }

}

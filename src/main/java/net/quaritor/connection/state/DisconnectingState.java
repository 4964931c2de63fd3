/*
 * Tears down the connection recorded on the shared context by closing the stream, clearing the
 * endpoint and closing the raw socket. It then clears the socket reference and moves to
 * DISCONNECTED.
 */
package net.quaritor.connection.state;

import com.google.common.base.Optional;

import java.io.IOException;
import java.net.Socket;

import net.quaritor.comm.connection.state.MachineState;
import net.quaritor.comm.connection.state.StateMachineEnvironment;
import net.quaritor.connection.wire.SocketStream;

public class DisconnectingState extends BaseConnectionMachineState {

    public DisconnectingState(final StateMachineEnvironment stateMachine) {
        super(stateMachine);
    }

    @Override
    protected void onActivateFinished2() {
        getStateMachine().getContext().setSocket(null);
        getStateMachine().switchTo(MachineState.DISCONNECTED);
    }

    @Override
    public void onDisconnect() {
        // All three steps share one try, so an IOException stops the rest; if closing the stream
        // fails, the endpoint is not cleared and the raw socket is not closed here.
        try {
            Optional<SocketStream> socketOptional = getStateMachine().getContext().getStream();
            if (socketOptional.isPresent()) {
                socketOptional.get().close();
                getStateMachine().getContext().setStream(null);
            }

            getStateMachine().getContext().setEndpoint(null);

            Optional<Socket> guardedSocketRawOptional = getStateMachine().getContext().getSocket();
            // A raw socket that already reports closed is not closed again, and its reference is
            // left for onActivateFinished2 to clear.
            if (guardedSocketRawOptional.isPresent() && !guardedSocketRawOptional.get().isClosed()) {
                guardedSocketRawOptional.get().close();
                getStateMachine().getContext().setSocket(null);
            }
        } catch (IOException e) {
            getLogger().debugFormat("[DisconnectingState][activate] Failed to properly close socket", e);
        }
    }

}

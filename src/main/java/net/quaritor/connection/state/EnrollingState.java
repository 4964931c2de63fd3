/*
 * Connecting state used for enrollment. It tries the default server list from the context's
 * settings, moves to ENROLLING on the first successful connection, and moves to DISCONNECTING when
 * none succeeds or the attempt is interrupted. Its TLS socket comes from the injected creator,
 * which BaseConnectingState calls only when TLS is enabled.
 */
package net.quaritor.connection.state;

import android.content.Context;

import java.net.Socket;

import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.comm.connection.state.MachineState;
import net.quaritor.comm.connection.state.StateMachineEnvironment;
import net.quaritor.connection.wire.SocketCreationException;
import net.quaritor.connection.wire.SocketCreator;
import net.quaritor.deployment.ConnectionSettings;
import net.quaritor.deployment.DeploymentServer;
import net.quaritor.deployment.DeploymentServerList;
import net.quaritor.mobicontrol.messagebus.MessageBus;

public class EnrollingState extends BaseConnectingState {

    private final SocketCreator socketFactory;

    public EnrollingState(final StateMachineEnvironment stateMachine, final SocketCreator socketFactory,
                          final ControllableMessageQueue outgoingConnection, final ConnectionSettings connectionSettings,
                          final Context context, final MessageBus errorNotifier) {
        super(stateMachine, outgoingConnection, connectionSettings, context, errorNotifier);
        this.socketFactory = socketFactory;
    }

    @Override
    protected DeploymentServerList getServers() {
        // Uses the settings' default list rather than the full configured list that
        // DsConnectingState reads.
        return getStateMachine().getContext().getSettings().createDefaultServerList();
    }

    @Override
    public void onConnected() {
        getStateMachine().switchTo(MachineState.ENROLLING);
    }

    @Override
    public void onConnectFailed() {
        getStateMachine().switchTo(MachineState.DISCONNECTING);
    }

    @Override
    protected Socket createSocket(final DeploymentServer server) throws SocketCreationException {
        return socketFactory.createSslSocket(server, getSettings().getPulseInterval());
    }
}

/*
 * Connecting state that tries every configured server and, on success, moves to CONNECTED and
 * promotes the server that answered. When no server connects, or the attempt is interrupted, it
 * moves to DISCONNECTING. The injected socket creator is used only when TLS is enabled, because
 * otherwise BaseConnectingState builds a plain socket itself.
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

public class DsConnectingState extends BaseConnectingState {

    private final SocketCreator socketFactory;

    public DsConnectingState(final StateMachineEnvironment stateMachine, final SocketCreator socketFactory,
                             final ControllableMessageQueue outgoingConnection,
                             final ConnectionSettings connectionSettings,
                             final Context context,
                             final MessageBus errorNotifier) {
        super(stateMachine, outgoingConnection, connectionSettings, context, errorNotifier);
        this.socketFactory = socketFactory;
    }

    @Override
    protected DeploymentServerList getServers() {
        // Reads the list from the settings held by the shared context, not from the settings
        // passed to the constructor.
        return getStateMachine().getContext().getSettings().getAllServers();
    }

    @Override
    protected Socket createSocket(final DeploymentServer server) throws SocketCreationException {
        return socketFactory.createSslSocket(server, getSettings().getPulseInterval());
    }

    @Override
    public void onConnected() {
        // onConnected is called only after a successful connect in this activation, so
        // getCurrentServer returns the server that just accepted the connection.
        getStateMachine().switchTo(MachineState.CONNECTED);

        // once connected, promote the used server unless it already is the primary one
        ConnectionSettings settings = getStateMachine().getContext().getSettings();
        DeploymentServer currentServer = getCurrentServer();
        if (!settings.containsPrimaryServer(currentServer)) {
            settings.promoteServer(currentServer);
        }
    }

    @Override
    public void onConnectFailed() {
        getStateMachine().switchTo(MachineState.DISCONNECTING);
    }
}

/*
 * Tries a list of servers in order on the state's thread until one accepts a connection. It then
 * publishes the stream, raw socket and endpoint on the shared context and tells the subclass
 * whether it succeeded. Subclasses supply the server list, the TLS socket and the action for
 * success or failure. interruptExecution may run on another thread at any time, so the socket
 * being connected is handed over under socketLock, which lets an interrupt close it and abort a
 * blocking connect.
 */
package net.quaritor.connection.state;

import android.content.Context;
import android.widget.Toast;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;

import javax.net.ssl.SSLHandshakeException;

import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.comm.connection.state.MachineState;
import net.quaritor.comm.connection.state.StateMachineEnvironment;
import net.quaritor.connection.wire.GuardedSocket;
import net.quaritor.connection.wire.SocketCreationException;
import net.quaritor.connection.wire.SocketCreator;
import net.quaritor.connection.wire.SocketStream;
import net.quaritor.deployment.ConnectionSettings;
import net.quaritor.deployment.DeploymentServer;
import net.quaritor.deployment.DeploymentServerList;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.toast.ToastMessage;

public abstract class BaseConnectingState extends BaseConnectionMachineState {

    /**
     * Applies per server, so three unreachable servers can hold activation for up to 90 seconds
     * before onConnectFailed runs.
     */
    public static final int CONNECT_TIMEOUT_MS = 30000;

    private final ControllableMessageQueue outgoingQueue;
    private final ConnectionSettings settings;
    private final Context context;
    private final MessageBus errorNotifier;

    private DeploymentServer currentServer;
    private Socket socket;
    /**
     * Written by activation and read in onActivateFinished2, both on the state's thread.
     */
    private boolean serversFound;
    /**
     * Written by interruptExecution from another thread and polled by the connect loop, hence
     * volatile.
     */
    private volatile boolean interrupted;
    /**
     * Guards socket and interrupted together, so a candidate socket is either visible to
     * interruptExecution or closed by the loop itself.
     */
    private final Object socketLock = new Object();

    protected BaseConnectingState(final StateMachineEnvironment stateMachine,
                                  final ControllableMessageQueue outgoingConnection,
                                  final ConnectionSettings settings, final Context context,
                                  final MessageBus errorNotifier) {
        super(stateMachine);

        this.outgoingQueue = outgoingConnection;
        this.settings = settings;
        this.context = context;
        this.errorNotifier = errorNotifier;
    }

    @Override
    protected void onActivateFinished2() {
        // Success needs both a connected server and no interrupt; for example, an empty server
        // list or an interrupt arriving after connect leads to onConnectFailed. The outgoing queue
        // is enabled before onConnected, and the connected state disables it again on teardown.
        if (serversFound && !interrupted) {
            outgoingQueue.enable();
            onConnected();
        } else {
            onConnectFailed();
        }
    }

    @Override
    public void onDisconnect() {
        // Starts activation with no socket for interruptExecution to close.
        socket = null;

        getLogger().debug("[BaseConnectingState][activate] Begin");

        serversFound = connectToServers(getServers());

        getLogger().debug("[BaseConnectingState][activate] End");
    }

    @Override
    protected void onDisconnect2() {
        interruptExecution();
        getStateMachine().switchTo(MachineState.DISCONNECTING);
    }

    protected ConnectionSettings getSettings() {
        return this.settings;
    }

    protected DeploymentServer getCurrentServer() {
        return currentServer;
    }

    /**
     * Returns true only when a socket connected and was published to the context. A failure on one
     * server is logged and the loop moves on to the next, so the order of serverList is the order
     * of preference.
     */
    private boolean connectToServers(DeploymentServerList serverList) {
        boolean connected = false;

        Logger logger = getLogger();
        for (DeploymentServer server : serverList) {
            if (interrupted) {
                break;
            }
            try {
                logger.debugFormat("[BaseConnectingState][connectToServers] Connecting to %s", server);

                notifyConnecting(server.getHost());

                // With TLS enabled, the subclass builds the socket for the given server; otherwise
                // a plain socket is made from the pulse interval alone.
                final Socket candidate = isEnrollmentMode() ? createSocket(server)
                        : SocketCreator.createSocket2(this.settings.getPulseInterval());
                // Publishing the candidate here lets interruptExecution close it while connect
                // blocks. If the interrupt has already happened, the candidate is closed at once
                // because nothing else holds it.
                synchronized (socketLock) {
                    if (interrupted) {
                        candidate.close();
                        break;
                    }
                    this.socket = candidate;
                }

                candidate.connect(server.toSocketAddress(), CONNECT_TIMEOUT_MS);

                // Re-checks after the possibly long connect. If an interrupt came in meanwhile,
                // interruptExecution has already closed this socket, so nothing is published and
                // connected stays false.
                synchronized (socketLock) {
                    if (interrupted) {
                        break;
                    }
                    // If createGuardedSocket fails here it throws SocketCreationException, which
                    // is caught below, and the next server is tried.
                    getStateMachine().getContext().setStream(createGuardedSocket(candidate));
                    getStateMachine().getContext().setSocket(candidate);
                    getStateMachine().getContext().setEndpoint(server);
                    currentServer = server;

                    connected = true;
                }

                // Only the first server that connects is used.
                break;
            } catch (SocketCreationException e) {
                logger.error("[BaseConnectingState][connectToServers] Exception", e);
                final Throwable cause = e.getCause();
                // A TLS handshake failure also shows a long toast. This includes one raised while
                // wrapping the socket, because SSLHandshakeException is an IOException and becomes
                // the cause.
                if (cause instanceof SSLHandshakeException) {
                    errorNotifier.post(ToastMessage.create(StringResourceIds.ssl_connect_failed, Toast.LENGTH_LONG).build());
                }
            } catch (ConnectException e) {
                logger.errorFormat("[BaseConnectingState][connectToServers] Error connecting to Server:");
                logger.errorFormat("[BaseConnectingState][connectToServers] %s", e.getMessage());
            } catch (Exception e) {
                logger.error("[BaseConnectingState][connectToServers] Unknown exception", e);
            }
        }

        return connected;
    }

    private void notifyConnecting(final String serverAddress) {
        String message = context.getString(StringResourceIds.str_device_connecting, serverAddress);
        getStateMachine().logEvent(message);
    }

    /**
     * Wraps the connected socket; an IOException is converted so that connectToServers treats it
     * like any other socket-creation failure.
     */
    private SocketStream createGuardedSocket(Socket socket) throws SocketCreationException {
        try {
            getLogger().debugFormat("[BaseConnectingState][createGuardedSocket] Created socket: %s [%s]", socket,
                    socket.hashCode());
            return GuardedSocket.create(socket, getLogger());
        } catch (IOException e) {
            throw new SocketCreationException(e);
        }
    }

    private boolean isEnrollmentMode() {
        return this.settings.isTlsEnabled();
    }

    @Override
    protected void interruptExecution() {
        // Interrupts the state thread recorded by the base class.
        super.interruptExecution();

        // Sets the flag and closes the published socket under the same lock as connectToServers.
        // Either the loop sees the flag before publishing, or this call closes what it published.
        synchronized (socketLock) {
            interrupted = true;
            if (socket != null) {
                try {
                    socket.close();
                    socket = null;
                } catch (IOException e) {
                    getLogger().error("[DSConnectingState][interruptExecution] Look what happened when I tried to close socket", e);
                }
            }
        }
    }

    protected abstract Socket createSocket(final DeploymentServer server) throws SocketCreationException;

    protected abstract void onConnectFailed();

    protected abstract void onConnected();

    protected abstract DeploymentServerList getServers();

}

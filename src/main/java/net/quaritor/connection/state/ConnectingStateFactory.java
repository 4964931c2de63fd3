/*
 * Builds server-connecting states by reflection, passing each new instance the socket creator,
 * outgoing queue, connection settings, context and message bus held by the factory. The state
 * class needs a public constructor taking StateMachineEnvironment, SocketCreator,
 * ControllableMessageQueue, ConnectionSettings, Context and MessageBus in that order, as
 * DsConnectingState and EnrollingState declare. Settings, class, socket creator and queue are
 * checked with Preconditions2.checkNotNull when the factory is built, not when a state is created.
 */
package net.quaritor.connection.state;

import android.content.Context;
import android.util.Log;

import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.comm.connection.state.State;
import net.quaritor.comm.connection.state.StateFactory;
import net.quaritor.comm.connection.state.StateMachineEnvironment;
import net.quaritor.connection.wire.SocketCreator;
import net.quaritor.deployment.ConnectionSettings;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.Preconditions2;

public class ConnectingStateFactory<T extends Class<? extends BaseConnectingState>> implements StateFactory {

    private final T stateClass;
    private final SocketCreator socketFactory;
    private final ControllableMessageQueue outgoingQueue;
    private final ConnectionSettings settings;
    private final Context context;
    private final MessageBus errorNotifier;

    public static <T extends Class<? extends BaseConnectingState>> ConnectingStateFactory<T> newFactory(final T t,
                                                                                                        final SocketCreator factory,
                                                                                                        final ControllableMessageQueue outgoingConnection,
                                                                                                        final ConnectionSettings connectionSettings,
                                                                                                        final Context context,
                                                                                                        final MessageBus errorNotifier) {
        return new ConnectingStateFactory<T>(t, factory, outgoingConnection, connectionSettings, context, errorNotifier);
    }

    /**
     * Package-private; code outside this package goes through newFactory. Context and
     * errorNotifier are stored without a null check.
     */
    ConnectingStateFactory(final T t, final SocketCreator factory, final ControllableMessageQueue outgoingConnection,
                                   final ConnectionSettings connectionSettings,
                                   final Context context,
                                   final MessageBus errorNotifier) {
        this.errorNotifier = errorNotifier;
        Preconditions2.checkNotNull(connectionSettings, "connectionSettings parameter can't be null.");
        Preconditions2.checkNotNull(t, "t parameter can't be null.");
        Preconditions2.checkNotNull(factory, "factory parameter can't be null.");
        Preconditions2.checkNotNull(outgoingConnection, "outgoingConnection parameter can't be null.");

        this.settings = connectionSettings;
        this.outgoingQueue = outgoingConnection;
        this.stateClass = t;
        this.socketFactory = factory;
        this.context = context;
    }

    @Override
    public State create(StateMachineEnvironment stateMachineEnvironment) {
        try {
            // Only a public constructor with exactly these six parameter types is found; both
            // concrete connecting states declare SocketCreator itself, not a subtype.
            return stateClass.getConstructor(StateMachineEnvironment.class, SocketCreator.class,
                    ControllableMessageQueue.class, ConnectionSettings.class, Context.class, MessageBus.class)
                    .newInstance(stateMachineEnvironment, this.socketFactory, this.outgoingQueue, this.settings, this.context, this.errorNotifier);
        } catch (Exception e) {
            // The full cause goes to the Android log under the "agent" tag, while the thrown
            // exception names only the socket creator, so the log is where the reason can be
            // found.
            Log.e("agent", "Failed to create state instance", e);
            throw new IllegalStateException("Failed to create state instance for factory '" + socketFactory + "'");
        }
    }
}

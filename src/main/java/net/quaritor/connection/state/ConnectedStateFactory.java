/*
 * Builds connected-session states by reflection, giving every instance the same incoming queue,
 * outgoing queue, incoming processor and context held by the factory. The state class must declare
 * a public constructor taking exactly StateMachineEnvironment, SynchronousMessageQueue,
 * ControllableMessageQueue, IncomingMessageProcessor and Context, in that order. DsConnectedState
 * and EnrolledConnectedState both declare one.
 */
package net.quaritor.connection.state;

import android.content.Context;

import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.messaging.queue.IncomingMessageProcessor;
import net.quaritor.messaging.queue.SynchronousMessageQueue;
import net.quaritor.comm.connection.state.State;
import net.quaritor.comm.connection.state.StateFactory;
import net.quaritor.comm.connection.state.StateMachineEnvironment;

public class ConnectedStateFactory<T extends Class<? extends BaseConnectedState>> implements StateFactory {

    private final T stateClass;
    private final SynchronousMessageQueue incomingQueue;
    private final ControllableMessageQueue outgoingQueue;
    private final IncomingMessageProcessor activeFlag;
    private final Context context;

    /**
     * Static helper that lets the class-type parameter be inferred from the argument.
     */
    public static <T extends Class<? extends BaseConnectedState>> ConnectedStateFactory<T> newFactory(final T t,
                                                                                                     final SynchronousMessageQueue incomingQueue,
                                                                                                     final ControllableMessageQueue outgoingConnection,
                                                                                                     final IncomingMessageProcessor activeFlag,
                                                                                                     final Context context) {
        return new ConnectedStateFactory<T>(t, incomingQueue, outgoingConnection, activeFlag, context);
    }

    public ConnectedStateFactory(final T t, final SynchronousMessageQueue incomingQueue,
                                 final ControllableMessageQueue outgoingConnection,
                                 final IncomingMessageProcessor activeFlag,
                                 final Context context) {
        this.stateClass = t;
        this.incomingQueue = incomingQueue;
        this.outgoingQueue = outgoingConnection;
        this.activeFlag = activeFlag;
        this.context = context;
    }

    @Override
    public State create(StateMachineEnvironment stateMachineEnvironment) {
        try {
            // getConstructor finds only public constructors and matches parameter types exactly,
            // so a subclass that declares a subtype or a different order fails here.
            return stateClass.getConstructor(StateMachineEnvironment.class, SynchronousMessageQueue.class,
                    ControllableMessageQueue.class, IncomingMessageProcessor.class, Context.class)
                    .newInstance(stateMachineEnvironment, this.incomingQueue, this.outgoingQueue, this.activeFlag, this.context);
        } catch (Exception e) {
            // Any reflection failure becomes an InstantiationError that carries only the failure's
            // message text.
            throw new InstantiationError("[GeneralizedStateFactory][newStateInstance] Failed to create state instance. " + e.getMessage());
        }
    }
}

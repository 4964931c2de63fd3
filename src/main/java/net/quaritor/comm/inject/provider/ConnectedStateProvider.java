/*
 * Supplies the StateFactory for the CONNECTED state. get() passes the synchronous queue, the
 * shared outgoing queue, the incoming message processor and the Android Context, all injected into
 * the constructor, to ConnectedStateFactory with DsConnectedState as the state class. Each call
 * creates a new factory over the same four objects.
 */
package net.quaritor.comm.inject.provider;

import android.content.Context;

import javax.inject.Inject;
import javax.inject.Provider;

import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.messaging.queue.IncomingMessageProcessor;
import net.quaritor.messaging.queue.SynchronousMessageQueue;
import net.quaritor.comm.connection.state.StateFactory;
import net.quaritor.connection.state.ConnectedStateFactory;
import net.quaritor.connection.state.DsConnectedState;

public class ConnectedStateProvider implements Provider<StateFactory> {

	private final SynchronousMessageQueue connectionFactory;
	/**
	 * Holds the ControllableMessageQueue, which the comm module binds to the singleton
	 * OutgoingMessageQueue.
	 */
	private final ControllableMessageQueue stateFactory;
	private final IncomingMessageProcessor sessionFactory;
	private final Context context;

	@Override
	public StateFactory get() {
		return createState();
	}

	@Inject
	public ConnectedStateProvider(SynchronousMessageQueue connectionFactory, ControllableMessageQueue stateFactory,
	                              IncomingMessageProcessor sessionFactory, Context context) {

		this.connectionFactory = connectionFactory;
		this.stateFactory = stateFactory;
		this.sessionFactory = sessionFactory;
		this.context = context;
	}

	public StateFactory createState() {
		return ConnectedStateFactory.newFactory(DsConnectedState.class,
				connectionFactory,
				stateFactory,
				sessionFactory,
				context);

	}
}

/*
 * Supplies the StateFactory for the ENROLLING state through ConnectedStateFactory. It uses the
 * same factory and the same four dependencies as ConnectedStateProvider, but with
 * EnrolledConnectedState as the state class. get() builds a new factory on each call, and the
 * outgoing queue it passes is the singleton bound for ControllableMessageQueue.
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
import net.quaritor.connection.state.EnrolledConnectedState;

public class EnrollingStateProvider implements Provider<StateFactory> {

	/**
	 * Holds the SynchronousMessageQueue, injected as that concrete class rather than through the
	 * MessageQueue binding.
	 */
	private final SynchronousMessageQueue connectionFactory;
	private final ControllableMessageQueue stateFactory;
	private final IncomingMessageProcessor sessionFactory;
	private final Context context;

	@Override
	public StateFactory get() {
		return createState();
	}

	@Inject
	public EnrollingStateProvider(SynchronousMessageQueue connectionFactory, ControllableMessageQueue stateFactory,
	                               IncomingMessageProcessor sessionFactory, Context context) {

		this.connectionFactory = connectionFactory;
		this.stateFactory = stateFactory;
		this.sessionFactory = sessionFactory;
		this.context = context;
	}

	public StateFactory createState() {
		return ConnectedStateFactory.newFactory(EnrolledConnectedState.class,
				connectionFactory,
				stateFactory,
				sessionFactory,
				context);

	}
}

/*
 * Supplies the StateFactory for CONNECTING_TO_ENROLLMENT_SERVER. It takes the same five
 * dependencies as ConnectingStateProvider and calls the same ConnectingStateFactory.newFactory,
 * differing only in passing EnrollingState as the state class. A change to that factory method's
 * parameters therefore has to be made in both providers.
 */
package net.quaritor.comm.inject.provider;

import android.content.Context;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.comm.connection.state.StateFactory;
import net.quaritor.connection.state.ConnectingStateFactory;
import net.quaritor.connection.state.EnrollingState;
import net.quaritor.connection.wire.SocketCreator;
import net.quaritor.deployment.ConnectionSettings;
import net.quaritor.mobicontrol.messagebus.MessageBus;

@Singleton
public class ConnectingToEnrollmentServerProvider implements Provider<StateFactory> {

	private final SocketCreator connector;
	private final ControllableMessageQueue stateFactory;
	private final ConnectionSettings sessionFactory;
	private final Context context;
	private final MessageBus timer;

	@Override
	public StateFactory get() {
		return createState();
	}

	@Inject
	public ConnectingToEnrollmentServerProvider(SocketCreator connector, ControllableMessageQueue stateFactory,
	                                            ConnectionSettings sessionFactory, Context context, MessageBus timer) {
		this.connector = connector;
		this.stateFactory = stateFactory;
		this.sessionFactory = sessionFactory;
		this.context = context;
		this.timer = timer;
	}

	public StateFactory createState() {
		// A new factory is built on every get() even though the provider itself is @Singleton, so
		// nothing held by one factory carries over to the next lookup.
		return ConnectingStateFactory.newFactory(EnrollingState.class,
				connector,
				stateFactory,
				sessionFactory,
				context, timer
		);
	}
}

/*
 * Supplies the StateFactory for the CONNECTING state. get() hands the socket creator, outgoing
 * queue, connection settings, Context and message bus to ConnectingStateFactory with
 * DsConnectingState as the state class. The provider is @Singleton, so one instance holds these
 * five references for the injector's lifetime.
 */
package net.quaritor.comm.inject.provider;

import android.content.Context;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.comm.connection.state.StateFactory;
import net.quaritor.connection.state.ConnectingStateFactory;
import net.quaritor.connection.state.DsConnectingState;
import net.quaritor.connection.wire.SocketCreator;
import net.quaritor.deployment.ConnectionSettings;
import net.quaritor.mobicontrol.messagebus.MessageBus;

@Singleton
public class ConnectingStateProvider implements Provider<StateFactory> {

	/**
	 * SocketCreator and ConnectionSettings are singletons in the comm module, so this provider and
	 * ConnectingToEnrollmentServerProvider work against the same socket creator and settings.
	 */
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
	public ConnectingStateProvider(SocketCreator connector, ControllableMessageQueue stateFactory,
	                               ConnectionSettings sessionFactory, Context context, MessageBus timer) {
		this.connector = connector;
		this.stateFactory = stateFactory;
		this.sessionFactory = sessionFactory;
		this.context = context;
		this.timer = timer;
	}

	public StateFactory createState() {
		return ConnectingStateFactory.newFactory(DsConnectingState.class,
				connector,
				stateFactory,
				sessionFactory,
				context, timer
		);
	}
}

/*
 * Supplies the StateFactory for ENROLLED by wrapping the singleton ConnectionSettings in a new
 * EnrolledStateFactory on each get(). It is the only state provider here that needs neither a
 * Context nor a queue.
 */
package net.quaritor.comm.inject.provider;

import javax.inject.Inject;
import javax.inject.Provider;

import net.quaritor.comm.connection.state.StateFactory;
import net.quaritor.connection.state.EnrolledStateFactory;
import net.quaritor.deployment.ConnectionSettings;

public class EnrolledStateProvider implements Provider<StateFactory> {

	private final ConnectionSettings sessionHolder;

	@Override
	public StateFactory get() {
		return createState();
	}

	@Inject
	public EnrolledStateProvider(ConnectionSettings sessionHolder) {
		this.sessionHolder = sessionHolder;
	}

	public StateFactory createState() {
		return new EnrolledStateFactory(sessionHolder);
	}
}

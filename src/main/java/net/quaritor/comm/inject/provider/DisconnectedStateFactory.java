/*
 * Builds a DisconnectedState from the state machine environment and the Android Context.
 * DisconnectedStateProvider creates these factories, and the package-private class and constructor
 * keep construction inside this package.
 */
package net.quaritor.comm.inject.provider;

import android.content.Context;

import net.quaritor.comm.connection.state.State;
import net.quaritor.comm.connection.state.StateFactory;
import net.quaritor.comm.connection.state.StateMachineEnvironment;
import net.quaritor.connection.state.DisconnectedState;

class DisconnectedStateFactory implements StateFactory {

	final DisconnectedStateProvider provider;
	private final Context context;

	DisconnectedStateFactory(DisconnectedStateProvider provider, Context context) {
		this.provider = provider;
		this.context = context;
	}

	@Override
	public State create(StateMachineEnvironment environment) {
		// Returns a new state object on each call.
		return new DisconnectedState(environment, context);
	}
}

/*
 * Supplies the StateFactory for the DISCONNECTED state. This @Singleton provider wraps its
 * Context, and a reference to itself, in a new DisconnectedStateFactory on each get() call.
 */
package net.quaritor.comm.inject.provider;

import android.content.Context;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import net.quaritor.comm.connection.state.StateFactory;

@Singleton
public class DisconnectedStateProvider implements Provider<StateFactory> {

	private final Context context;

	@Override
	public StateFactory get() {
		return createState();
	}

	@Inject
	public DisconnectedStateProvider(Context context) {
		this.context = context;
	}

	public StateFactory createState() {
		return new DisconnectedStateFactory(this, context);
	}
}

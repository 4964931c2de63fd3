/*
 * Supplies a policy by asking a Guice injector for the instance bound to a fixed key. The injector
 * arrives through the @Inject setter after construction, so provide needs injection to have run
 * first.
 */
package net.quaritor.mobicontrol.container;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;

import org.jetbrains.annotations.NotNull;

public class InjectedPolicyProvider<T> implements PolicyProvider<T> {
	private final Key<T> key;
	private Injector injector;

	InjectedPolicyProvider(@NotNull Key<T> key) {
		this.key = key;
	}

	@Override
	public T provide(Container container) throws PolicyLookupException{
		// The container argument plays no part, so every container gets whatever the injector
		// binds to key.
		return injector.getInstance(key);
	}

	public static <T> InjectedPolicyProvider<T> of(@NotNull Key<T> key) {
		return new InjectedPolicyProvider<T>(key);
	}

	public static <T> InjectedPolicyProvider<T> of(@NotNull Class<T> clazz) {
		return of(Key.get(clazz));
	}

	@Inject
	public void setInjector(Injector injector) {
		this.injector = injector;
	}
}

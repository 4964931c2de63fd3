/*
 * Resolves a policy by finding the provider keyed by the exact policy class in an injected map and
 * delegating to it with the target container. Only the empty container is reported by
 * getContainers.
 */
package net.quaritor.mobicontrol.container;

import com.google.inject.Inject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.util.Preconditions2;

import org.jetbrains.annotations.NotNull;

public class PolicyManagerImpl implements PolicyManager {
	private final Map<Class<?>, PolicyProvider<?>> providers;

	@Inject
	public PolicyManagerImpl(@ProviderMap @NotNull Map<Class<?>, PolicyProvider<?>> providers) {
		this.providers = providers;
	}

	@Override
	@NotNull
	public List<Container> getContainers() {
		return Arrays.asList(Container.empty());
	}

	@Override
	public <T> T getPolicy(@NotNull Container container, @NotNull Class<T> policyClass) throws PolicyException {
		try {
			// Lookup is by exact class, so a subclass or interface of a registered class finds no
			// provider and this check fails.
			Preconditions2.checkArgument(providers.containsKey(policyClass), "No policy provider available for policy class " + policyClass);

			// The cast holds only while the map pairs each class with a provider of that same
			// type, which the wildcard types don't enforce.
			PolicyProvider<T> provider = (PolicyProvider<T>) providers.get(policyClass);
			return provider.provide(container);
		} catch (PolicyLookupException e) {
			// The message names both the class and the container through Container.toString, e.g.
			// Container{id=''}.
			throw new PolicyException(String.format("Failed to lookup policy [%s] for container [%s]", policyClass, container), e);
		}
	}
}

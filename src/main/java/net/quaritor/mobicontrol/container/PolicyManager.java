package net.quaritor.mobicontrol.container;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Responsible for fetching policy parameters for device or container.
 */
public interface PolicyManager {

	/**
	 * Fetch all containers visible to the device. The result will always contain the empty Container.
	 * @return list of containers
	 */
	@NotNull
	List<Container> getContainers();

	/**
	 * Fetch policy based on type.
	 * @param container targeted container
	 * @param policyClass type of policy to fetch
	 * @param <T> Type of policy
	 * @return policy of type T
	 * @throws PolicyException if the policy lookup fails
	 */
	<T> T getPolicy(@NotNull Container container, @NotNull Class<T> policyClass) throws PolicyException;
}

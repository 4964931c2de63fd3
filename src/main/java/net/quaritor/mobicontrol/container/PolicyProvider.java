package net.quaritor.mobicontrol.container;

/**
 * Interface for policy provider.
 * @param <T> type of policy provided
 */
public interface PolicyProvider<T> {

	/**
	 * Provide a particular type of policy
	 * @param container targeted container
	 * @return a single instance of type T
	 */
	T provide(Container container) throws PolicyLookupException;
}

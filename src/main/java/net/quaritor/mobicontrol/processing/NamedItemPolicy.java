package net.quaritor.mobicontrol.processing;

import org.jetbrains.annotations.Nullable;

/**
 * Interface for policies those may apply and wipe settings for individual items
 */
public interface NamedItemPolicy extends Policy {

	/**
	 * Apply policy to the selected container
	 * @param containerId
	 * @throws PolicyException
	 */
	void applyItem(@Nullable final String containerId) throws PolicyException;

	/**
	 * Wipe policy from selected container
	 * @param containerId
	 * @throws PolicyException
	 */
	void wipeItem(@Nullable final String containerId) throws PolicyException;
}

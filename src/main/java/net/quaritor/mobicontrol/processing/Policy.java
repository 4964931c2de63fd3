package net.quaritor.mobicontrol.processing;

/**
 * Interface representing policy to be applied onto the device.
 */
public interface Policy {

	/**
	 * Clear current state and applies updated state onto the current device state.
	 * @throws PolicyException why the call failed
	 */
    void apply() throws PolicyException;

    /**
     * Remove current policy state.
     * @throws PolicyException why the call failed
     */
	void wipe() throws PolicyException;

	/**
	 * Allows policy to restore back to its initial state, e.g. to its actual state in data store.
	 * @throws PolicyException why the call failed
	 */
	void rollback() throws PolicyException;
}

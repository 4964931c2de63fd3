/*
 * Contract for credential-storage managers: state queries, password or interactive unlock,
 * cancelling queued unlock prompts and resetting storage.
 */
package net.quaritor.mobicontrol.device.security;

public interface KeyStoreManager {

	boolean unlockWithPassword(String password);

	boolean unlock(boolean launchActivity);

	boolean isUsable();

	String getSerialNumber();

	public KeyStoreState getState();

	void cancelUnlockAction();

	boolean resetCredentials();
}

package net.quaritor.mobicontrol.device.security;

/**
 * States of the credential storage system.
 */
public enum KeyStoreState {
	/** Failed to determine the state. */
	UNKNOWN,
	/** User has not set a device password. */
	REQUIRE_DEVICE_PASSWORD,
	/** User has not set the credential storage password yet. */
	REQUIRE_STORAGE_PASSWORD,
	/** The credential store is unlocked and ready to use. */
	USABLE
}

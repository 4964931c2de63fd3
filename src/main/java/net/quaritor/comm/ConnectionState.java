/*
 * Connection states; DISCONNECT, NO_NETWORK and NO_CONNECTION count as disconnected, while
 * CONNECTING, CONNECTED and ENROLLING do not.
 */
package net.quaritor.comm;

public enum ConnectionState
{
	CONNECTING,
	NO_CONNECTION,
	CONNECTED,
	DISCONNECT,
	ENROLLING,
	NO_NETWORK;

	public boolean isDisconnected()
	{
		return this == DISCONNECT || this == NO_NETWORK || this == NO_CONNECTION;
	}
}

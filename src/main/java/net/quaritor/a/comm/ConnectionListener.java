/*
 * Callbacks that CommunicationManager fires when the connection becomes connected, disconnecting
 * or disconnected.
 */
package net.quaritor.a.comm;

public interface ConnectionListener {

    void onConnected();

    void onDisconnected();

    void onDisconnecting();
}

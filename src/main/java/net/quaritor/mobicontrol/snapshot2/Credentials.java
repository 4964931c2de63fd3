package net.quaritor.mobicontrol.snapshot2;

/**
 * The token the agent presents in a directory request (message 34).
 */
public interface Credentials {
    /**
     * The bound SnapshotSettings returns an empty string when no token is stored.
     */
    String getToken();
}

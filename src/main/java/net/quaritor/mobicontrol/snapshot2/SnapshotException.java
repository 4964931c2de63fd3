package net.quaritor.mobicontrol.snapshot2;

/**
 * Thrown by a snapshot item that cannot produce its value.
 */
public class SnapshotException extends Exception {
    /**
     * Caught per item, so only the failing item is left out of the snapshot.
     */
    public SnapshotException(final String message) {
        super(message);
    }

    public SnapshotException(final Throwable cause) {
        super(cause);
    }

    public SnapshotException(final String message, final Throwable cause) {
        super(message, cause);
    }
}

package net.quaritor.mobicontrol.database;

/**
 * Represents a service exception while backup or restore databases.
 */
public class BackupException extends Exception {
    /**
     * Wraps the IO or message bus failure as its cause.
     */
    public BackupException(Throwable e) {
        super(e);
    }
}

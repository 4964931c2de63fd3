/*
 * Checked failure a Collector reports from collect. The listener logs it and skips that run.
 */
package net.quaritor.mobicontrol.collector;

public class CollectionException extends Exception {

    public CollectionException(final String message) {
        super(message);
    }

    public CollectionException(final Throwable cause) {
        super(cause);
    }
}

/*
 * Unchecked exception that DatabaseHelper throws when a SQL asset script cannot be read or
 * executed.
 */
package net.quaritor.mobicontrol.database;

public class ScriptException extends RuntimeException {

    private static final long SERIAL_VERSION = 1L;

    public ScriptException(String s) {
        super(s);
    }

    public ScriptException(String s, Throwable t) {
        super(s, t);
    }


}

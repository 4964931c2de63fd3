/*
 * Checked exception that carries only a message; it has no constructor taking a cause.
 */
package net.quaritor.exception;

public class SotiException extends Exception {

    private static final long serialVersionUID = 2556643808526053398L;

    public SotiException(final String message) {
        super(message);
    }

}

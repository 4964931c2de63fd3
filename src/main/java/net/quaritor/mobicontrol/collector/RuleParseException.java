/*
 * Unchecked error that carries the full rule text that failed to parse, together with its cause.
 */
package net.quaritor.mobicontrol.collector;

public class RuleParseException extends RuntimeException {
    public RuleParseException(final String value, final Throwable cause) {
        super("Failed to parse rule: " + value, cause);
    }
}

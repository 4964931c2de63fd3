/*
 * Checked IOException subtype that carries only a message and no cause.
 */
package net.quaritor.mobicontrol.email.exchange.processor;

import java.io.IOException;

public class NitrodeskCommandException extends IOException {

    private static final long serialVersionUID = 1L;

    public NitrodeskCommandException(final String message) {
        super(message);
    }
}

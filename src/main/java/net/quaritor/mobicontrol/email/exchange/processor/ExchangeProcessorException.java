/*
 * Checked IOException subtype carrying only a message, for failures in Exchange processing.
 */
package net.quaritor.mobicontrol.email.exchange.processor;

import java.io.IOException;

public class ExchangeProcessorException extends IOException {
    private static final long serialVersionUID = 1L;

    public ExchangeProcessorException(final String msg) {
        super(msg);
    }
}

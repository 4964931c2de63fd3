package net.quaritor.mobicontrol.email.exchange;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Thrown by config cache updates. LgExchangeConfigReceiver logs it and moves on.
 */
public class ExchangeConfigException extends MobiControlException {

    /**
     * @param message The detail message for this exception.
     */
    public ExchangeConfigException(final String message) {
        super(message);
    }

}

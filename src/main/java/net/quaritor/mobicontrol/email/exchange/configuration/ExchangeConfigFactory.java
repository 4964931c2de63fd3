/*
 * Contract for getting, setting and testing the stored EAS and XEAS client id strings, and their
 * union.
 */
package net.quaritor.mobicontrol.email.exchange.configuration;

public interface ExchangeConfigFactory {
    String getEasIds();

    void setEasIds(String exchangeId);

    String getXeasIds();

    void setXeasIds(String exchangeId);

    boolean hasXeasIds();

    boolean hasEasIds();

    String getAllIds();
}

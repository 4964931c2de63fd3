package net.quaritor.mobicontrol.wifi.profile;

import net.quaritor.mobicontrol.wifi.WifiSettings;

/**
 * Interface for vendors specific profile configurators
 *
 * @param <T> configuration type
 */
public interface ProfileConfigurator <T> {

    /**
     * Configure profile according to the input wifi settings parameters
     *
     * @param settings initial parameters. Can't be null.
     * @return configured profile
     */
    T configure(final WifiSettings settings);
}

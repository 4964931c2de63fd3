/*
 * Wraps an optional Wi-Fi configuration so that lookups return an object instead of null.
 * fromConfiguration keeps a configuration only when it is non-null and has a non-negative
 * networkId.
 */
package net.quaritor.mobicontrol.wifi;

import android.net.wifi.WifiConfiguration;

import com.google.common.base.Optional;

/**
 * Represents a WiFi Access Point, or none when no valid configuration was found.
 */
public final class AccessPoint {

    private final Optional<WifiConfiguration> wifiConfiguration;

    private AccessPoint(final Optional<WifiConfiguration> wifiConfiguration){
        this.wifiConfiguration = wifiConfiguration;
    }

    public static AccessPoint empty() {
        return new AccessPoint(Optional.<WifiConfiguration>absent());
    }

    public static AccessPoint fromConfiguration(final WifiConfiguration configuration){
        return new AccessPoint(configuration != null && configuration.networkId >= 0 ? Optional.of(configuration) : Optional.<WifiConfiguration>absent());
    }

    public boolean isPresent(){
        return wifiConfiguration.isPresent();
    }

    public WifiConfiguration getWifiConfiguration() {
        // Guava's Optional.get throws IllegalStateException when the value is absent, so callers
        // check isPresent first.
        return wifiConfiguration.get();
    }
}

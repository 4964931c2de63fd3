package net.quaritor.mobicontrol.gps;

/**
 * Lets a feature force the GPS provider on and keep it from being switched off.
 */
public interface GpsBlocker {
    /**
     * Enables or disables the 'gps' location provider.
     * @param value true is gps allowed, false otherwise
     */
    void setGpsEnabled(boolean value);

    /**
     * Registers/Unregisters a content observer which watches the value of
     * android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED.
     */
    void blockGpsChange(boolean value);
}

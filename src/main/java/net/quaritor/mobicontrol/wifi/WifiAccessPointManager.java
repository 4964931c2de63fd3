package net.quaritor.mobicontrol.wifi;

import android.content.Context;

/**
 * Defines AP manager interface. It is responsible for WiFi hardware configuration.
 * 
 */
public interface WifiAccessPointManager {
    
    /**
     * Finds single  {@link AccessPoint} by SSID
     * @param ssid network SSID
     * @return {@link AccessPoint} matched by ssid or absent {@link AccessPoint}
     */
    AccessPoint findBySsid(String ssid);
    
	/**
	 * Perform reset of all access points.
	 */
	void reset();

	/**
	 * Add new WiFi network
	 *
	 * @param settings WiFi access point settings
	 */
	void add(WifiSettings settings);

	/**
	 * Update new WiFi network settings
	 *
	 * @param settings    WiFi access point settings
	 * @param accessPoint Wi-Fi access point object
	 */
	void update(WifiSettings settings, AccessPoint accessPoint);

	/**
	 * Remove WiFi network access point
	 *
	 * @param accessPoint Wi-Fi access point object
	 */
	void delete(AccessPoint accessPoint);

	/**
	 * Enable or disable WiFi sub-system
	 *
	 * @param enable Enable flag
	 */
    void setWifiEnabled2(boolean enable);

	/**
	 * Check if specified platform support current Wi-Fi manager.
	 *
	 * @param context Application context object.
	 * @return {@code true} if Wi-Fi settings can be used on given vendor, {@code false} otherwise.
	 */
	boolean isSupported(Context context);

	/**
	 * Check if the WiFi is enabled.
	 *
	 * @return true if is enabled
	 */
	boolean isWifiEnabled();
}

package net.quaritor.mobicontrol.network;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface NetworkInfo2 {

	public static final int STATUS_NONE = 0;
	public static final int STATUS_ACTIVE = 1;

	/**
	 * family 0 for IPv4, 1 for IPv6; returns empty when no address matches.
	 */
	String getLocalHostAddress(int family);

	/**
	 * Returns a list of NetworkInterface details
	 *
	 * @param upOnly indicates whether to enumerate only interfaces that are up or all
	 */
	List<NetworkInterfaceDetails> listNetworkInfos(boolean upOnly);

	/**
	 * Get specific network information
	 *
	 * @param interfaceName Name of network interface
	 * @return null if cannot find specific interface
	 */
	NetworkInterfaceDetails getNetworkInfo(String interfaceName);

	String getNetworkOperatorName();

	/**
	 * Return mapping of interface names to their IP addresses
	 */
	Map<String, Collection<String>> getInterfaceAddressMap();

	String getHostName2();

	/**
	 * Value the implementation uses for no connection; 0 in DefaultNetworkInfo.
	 */
	int getNoConnectionType();

	/**
	 * Return active connection types
	 */
	int getActiveConnectionType();

	@NotNull
	String getWifiMacAddress();

	@NotNull
	String getWifiConnectionMacAddress();

	String getWifiSsid();

	String getWifiBssid();

	int getWifiRssi();

	boolean isWifiEnabled();

	@NotNull
	String getBluetoothMacAddress();

	/**
	 * Returns true if there is an active network connection
	 */
	boolean isNetworkConnected();

	String getAssociatedMacAddress();
}

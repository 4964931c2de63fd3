/*
 * Reports the device's network state: connection type codes, carrier name, Wi-Fi and Bluetooth
 * identifiers, and per-interface IP and hardware addresses. Interface data comes from
 * java.net.NetworkInterface. isInterfaceUp and getHardwareAddress read the up state and hardware
 * address by reflection, and they feed the interface listings, the address filters and the MAC
 * lookups. Local address queries go through getFirstActiveLocalAddress. It walks interfaces that
 * are up and have a hardware address, then picks the first non-loopback, non-link-local address of
 * the requested family. The WifiManager and TelephonyManager are fetched once in the constructor,
 * while ConnectivityManager is fetched on each call.
 */
package net.quaritor.mobicontrol.network;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.HexUtils;
import net.quaritor.mobicontrol.bf.collect.FluentList;
import net.quaritor.mobicontrol.util.functional.function.Predicate2;
import net.quaritor.mobicontrol.util.functional.function.Transformer;

import org.jetbrains.annotations.NotNull;

public class DefaultNetworkInfo implements NetworkInfo2 {

	/**
	 * Telephony network type ids for LTE, EHRPD and HSPAP.
	 */
	private static final int NETWORK_TYPE_LTE = 13;
	private static final int NETWORK_TYPE_EHRPD = 14;
	private static final int NETWORK_TYPE_HSPAP = 15;

	private static final String EMPTY = "";
	private static final int GINGERBREAD_SDK = 9;

	/**
	 * These codes are bit masks, and TYPE_2G contains every bit of TYPE_OTHER, so a bit test
	 * against TYPE_OTHER also matches TYPE_2G.
	 */
	public static final int TYPE_OTHER = 1 << 20;
	public static final int TYPE_2G = (1 << 20) | (1 << 21) | (1 << 1) | (1 << 0);
	public static final int TYPE_3G = (1 << 24) | (1 << 23) | (1 << 22);
	public static final int TYPE_WIFI = 1 << 5;
	/**
	 * TYPE_NONE (0) is also what convertToWmConnectionType returns for a connection type it does
	 * not recognise.
	 */
	public static final int TYPE_NONE = 0;

	private final Context context;
	private final Logger logger;
	private final WifiManager wifiManager;
	private final TelephonyManager telephonyManager;

	@Inject
	public DefaultNetworkInfo(@NotNull final Context context, @NotNull final Logger logger) {
		this.context = context;
		this.logger = logger;
		// Both managers are looked up once and kept. getNetworkOperatorName and the two Wi-Fi MAC
		// getters check for a null manager and return an empty string.
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Maps the telephony network type onto the coarse codes. IDEN, CDMA, EDGE and GPRS give
	 * TYPE_2G. The EVDO, 1xRTT, HSPA and UMTS types, plus the numeric LTE, EHRPD and HSPAP ids,
	 * give TYPE_3G. Anything else, including an unknown type, gives TYPE_OTHER. For example,
	 * NETWORK_TYPE_UMTS returns TYPE_3G and NETWORK_TYPE_EDGE returns TYPE_2G.
	 */
	public int getCellularConnectionType() {
		switch (telephonyManager.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_GPRS:
				return TYPE_2G;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case NETWORK_TYPE_LTE:
			case NETWORK_TYPE_EHRPD:
			case NETWORK_TYPE_HSPAP:
				return TYPE_3G;
			default:
				return TYPE_OTHER;
		}
	}

	@Override
	public String getNetworkOperatorName() {
		// Returns empty instead of null only when there is no telephony service; otherwise the
		// carrier name is passed through as the manager gives it.
		return null == telephonyManager ? EMPTY : telephonyManager.getNetworkOperatorName();
	}

	@Override
	public Map<String, Collection<String>> getInterfaceAddressMap() {
		Map<String, Collection<String>> map = new HashMap<String, Collection<String>>();
		// listNetworkInfos(true) has already dropped interfaces that are down;
		// getSiteLocalHostAddresses checks the up state again.
		for (NetworkInterfaceDetails networkInterfaceDetails : listNetworkInfos(true)) {
			List<String> addresses = getSiteLocalHostAddresses(networkInterfaceDetails.getNetworkInterface());
			if (!addresses.isEmpty()) {
				map.put(networkInterfaceDetails.getNetworkInterface().getName(), Collections.unmodifiableList(addresses));
			}
		}
		return map;
	}

	/**
	 * Looks the interface up by name and takes a snapshot of its hardware address, up state and
	 * current addresses. Returns null both when no interface has that name and when the lookup
	 * throws SocketException. The hardware address string goes into the details' name field.
	 */
	@Override
	public NetworkInterfaceDetails getNetworkInfo(final String interfaceName) {
		try {
			final NetworkInterface intf = NetworkInterface.getByName(interfaceName);
			logger.debugFormat("[%s][getDetailedNetworkInfo] interface=%s", getClass(), intf);
			if (null != intf) {
				return new NetworkInterfaceDetails(intf, getHardwareAddress(intf), isInterfaceUp(intf), Collections.list(intf
						.getInetAddresses()));
			}
		} catch (SocketException e) {
			logger.errorFormat("[%s][getDetailedNetworkInfo] ***** Failed getting network interfaces, err=%s", getClass(), e);
		}

		return null;
	}

	/**
	 * Builds details for each interface by looking it up again by name, so an interface that
	 * vanishes between the two calls is dropped rather than added as null. A SocketException ends
	 * the walk and returns whatever was collected; the list may be empty but is never null.
	 */
	@Override
	public List<NetworkInterfaceDetails> listNetworkInfos(final boolean upOnly) {
		final List<NetworkInterfaceDetails> networkDetails = new LinkedList<NetworkInterfaceDetails>();
		try {
			// The null check covers getNetworkInterfaces returning null when no interfaces are
			// found, which gives an empty list.
			for (final Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces(); null != nis
					&& nis.hasMoreElements();) {
				final NetworkInterface intf = nis.nextElement();
				if (upOnly && !isInterfaceUp(intf)) {
					continue;
				}

				final NetworkInterfaceDetails details = getNetworkInfo(intf.getName());
				if (null != details) {
					networkDetails.add(details);
				}
			}
		} catch (SocketException e) {
			logger.errorFormat("[%s][enumNetworkInfoDetails] Failed getting network interfaces, err=%s", getClass(), e);
		}
		return networkDetails;
	}

	/**
	 * Flattens every interface into its address list through newAddressListConverter, then returns
	 * the first address that passes newFamilyFilter, in enumeration order. A SocketException or
	 * RuntimeException is logged and yields absent, so callers see only present or absent.
	 */
	private Optional<InetAddress> getFirstActiveLocalAddress(final int family) {
		try {
			return FluentList.fromEnumeration(NetworkInterface.getNetworkInterfaces()).
					flatMap(newAddressListConverter()).
					findFirst(newFamilyFilter(family));
		} catch (SocketException e) {
			logger.error("[DefaultNetworkInfo][getFirstActiveLocalInetAddress] Cannot get network IP address", e);
		} catch (RuntimeException ex) {
			logger.error("[DefaultNetworkInfo][getFirstActiveLocalInetAddress] Failure", ex);
		}
		return Optional.absent();
	}

	/**
	 * Returns the host name of the first usable IPv4 address, or empty when there is none.
	 * getHostName may do a reverse lookup, and any exception it throws is swallowed, leaving the
	 * result empty.
	 */
	@Override
	public String getHostName2() {
		// family 0 selects IPv4 addresses
		final Optional<InetAddress> inetAddress = getFirstActiveLocalAddress(0);
		String hostName = EMPTY;
		try {
			if (inetAddress.isPresent()) {
				hostName = inetAddress.get().getHostName();
			}
		} catch (Exception ex) {
			//ignore
		}
		return hostName;
	}

	/**
	 * Returns the first usable address of the given family as text, or empty when none matches.
	 * Any family value other than the two accepted by matchesFamily matches nothing and also gives
	 * empty.
	 */
	@Override
	public String getLocalHostAddress(final int family) {
		final Optional<InetAddress> inetAddress = getFirstActiveLocalAddress(family);
		String address = EMPTY;
		if (inetAddress.isPresent()) {
			address = inetAddress.get().getHostAddress();

			/** 
			* IPv6 can have a scope appended in a form of an interface name; Remove in the end "%XXX" from the address if exists
			*/
			if (inetAddress.get() instanceof Inet6Address) {
				// A null or empty host address collapses to the empty string before the '%'
				// search.
				if (TextUtils.isEmpty(address)) {
					address = EMPTY;
				} else  {
					int pos = address.indexOf('%');
					if (pos >= 0) {
						// Example: "2001:db8::5%wlan0" has '%' at index 11, so substring(0, 11)
						// gives "2001:db8::5".
						address = address.substring(0, pos);
					}
				}
			} 			
		}
		return address;
	}

	@Override
	public int getNoConnectionType() {
		return TYPE_NONE;
	}

	@Override
	public int getActiveConnectionType() {
		final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = connManager.getActiveNetworkInfo();
		// With no active network the type is taken as TYPE_MOBILE, so the result then comes from
		// the telephony network type rather than being TYPE_NONE.
		final int typeId = (null == info) ? ConnectivityManager.TYPE_MOBILE : info.getType();
		return convertToWmConnectionType(typeId);
	}

	/**
	 * Prefers the hardware address of the interface named by the "wifi.interface" system property,
	 * with colons stripped. Falls back to getWifiConnectionMacAddress when the property is empty,
	 * the interface is not found or reading it throws. If the interface exists but its hardware
	 * address reads as empty, that empty string is returned without the fallback.
	 */
	@NotNull
	@Override
	public String getWifiMacAddress() {
		// Without a Wi-Fi service both paths end empty, so return at once.
		if (null == wifiManager) {
			return EMPTY;
		}
		final String ifaceName = SystemProperties.get("wifi.interface", EMPTY);
		if (!TextUtils.isEmpty(ifaceName)) {
			try {
				final NetworkInterface intf = NetworkInterface.getByName(ifaceName);
				if (null != intf) {
					logger.debugFormat("[%s][getWiFiMacAddress] Reading Wi-Fi phy-address via interface ..", getClass());
					final String address = getHardwareAddress(intf);
					return address.replaceAll(":", EMPTY);
				}
			} catch (Exception e) {
				logger.warningFormat("[%s][getWiFiMacAddress] Failed reading MAC from interface, err=%s", getClass(), e);
			}
		}

		return getWifiConnectionMacAddress();
	}

	/**
	 * Reads the MAC from the current Wi-Fi connection info and strips colons, so
	 * "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff". The do/while(false) block acts as a breakable
	 * scope: a missing manager, connection info or address breaks out with the empty string.
	 */
	@NotNull
	@Override
	public String getWifiConnectionMacAddress() {
		String address = EMPTY;
		do {
			if (null == wifiManager) {
				break;
			}			
			WifiInfo info = wifiManager.getConnectionInfo();
			if (null == info) {
				break;					
			}
				
			address = info.getMacAddress();
			if (null == address) {
				address = EMPTY;
				break;
			}
			address = address.replaceAll(":", EMPTY);			
		} while (false);
		
		return address;
	}

	/**
	 * Returns the SSID exactly as WifiInfo gives it, or empty when there is no connection info or
	 * the SSID is null.
	 */
	@Override
	public String getWifiSsid() {
		final WifiInfo connInfo = wifiManager.getConnectionInfo();
		String ssid = EMPTY;
		if (null != connInfo) {
			ssid = connInfo.getSSID();
			if (null == ssid) {
				ssid = EMPTY;
			}
		}
		return ssid;
	}

	/**
	 * Same pattern as getWifiSsid, for the BSSID; unlike the MAC getters, colons are kept.
	 */
	@Override
	public String getWifiBssid() {
		final WifiInfo connInfo = wifiManager.getConnectionInfo();
		String bssid = EMPTY;
		if (null != connInfo) {
			bssid = connInfo.getBSSID();
			if (null == bssid) {
				bssid = EMPTY;
			}
		}
		return bssid;
	}

	/**
	 * An RSSI of 0 is returned when there is no connection info.
	 */
	@Override
	public int getWifiRssi() {
		final WifiInfo connInfo = wifiManager.getConnectionInfo();
		return (null == connInfo) ? 0 : connInfo.getRssi();
	}

	@Override
	public boolean isWifiEnabled() {
		// Only WIFI_STATE_ENABLED counts; the enabling, disabling and unknown states all give
		// false.
		return WifiManager.WIFI_STATE_ENABLED == wifiManager.getWifiState();
	}

	/**
	 * Reads the default Bluetooth adapter's address and strips colons; returns empty when the
	 * device has no adapter or the adapter reports no address.
	 */
	@NotNull
	@Override
	public String getBluetoothMacAddress() {
		String address = EMPTY;
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (null != adapter) {
			address = adapter.getAddress();
			if (null == address) {
				address = EMPTY;
			} else {
				address = address.replaceAll(":", EMPTY);
			}
		}
		return address;
	}

	/**
	 * An active network that exists but is not connected also counts as disconnected.
	 */
	@Override
	public boolean isNetworkConnected() {
		final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = connManager.getActiveNetworkInfo();
		return !(null == info || !info.isConnected());
	}

	/**
	 * Chains two lookups: it finds the first usable IPv4 address, then returns the hardware
	 * address of the interface that owns it, with colons stripped. Empty when there is no IPv4
	 * address or the owning interface cannot be resolved.
	 */
	@Override
	public String getAssociatedMacAddress() {
		// family 0 selects IPv4 addresses
		final String hostAddress = getLocalHostAddress(0);
		if (TextUtils.isEmpty(hostAddress)) {
			return EMPTY;
		}
		return getAssociatedHardwareAddress(hostAddress).replaceAll(":", EMPTY);
	}

	/**
	 * Collapses ConnectivityManager connection types into this class's codes. Every mobile variant
	 * defers to getCellularConnectionType, Wi-Fi gives TYPE_WIFI, and anything else is logged and
	 * left at 0 (TYPE_NONE). Example: TYPE_MOBILE_HIPRI while on HSPA gives TYPE_3G.
	 */
	public int convertToWmConnectionType(final int connectionType) {
		int result = 0;
		switch (connectionType) {
			case ConnectivityManager.TYPE_MOBILE_DUN:
			case ConnectivityManager.TYPE_MOBILE:
			case ConnectivityManager.TYPE_MOBILE_HIPRI:
			case ConnectivityManager.TYPE_MOBILE_MMS:
			case ConnectivityManager.TYPE_MOBILE_SUPL:
				result = getCellularConnectionType();
				break;
			case ConnectivityManager.TYPE_WIFI:
				result = TYPE_WIFI;
				break;
			default:
				logger.warningFormat("[DefaultNetworkInfo][convertToWMConnectionTypes]. Unknown connection type [%d] ", connectionType);
		}

		return result;
	}

	private static Predicate2<InetAddress> newFamilyFilter(final int addressType) {
		return new Predicate2<InetAddress>() {

			@Override
			public Boolean test(final InetAddress address) {
				return isUsableAddress(address);
			}

			public Boolean isUsableAddress(final InetAddress address) {
				return !address.isLoopbackAddress() && !address.isLinkLocalAddress() && matchesFamily(address, addressType);
			}
		};
	}

	// addressType 1 selects IPv6 addresses, 0 selects IPv4 addresses
	static boolean matchesFamily(final InetAddress address, final int addressType) {
		return (addressType == 1 && address instanceof Inet6Address)
				|| (addressType == 0 && !(address instanceof Inet6Address));
	}

	/**
	 * Turns an interface into its address list for flatMap. Null interfaces, down ones and, from
	 * Gingerbread on, ones whose hardware address reads empty contribute an empty list, so their
	 * addresses never reach the family filter.
	 */
	private static Transformer<Collection<InetAddress>, NetworkInterface> newAddressListConverter() {
		return new Transformer<Collection<InetAddress>, NetworkInterface>() {

			@Override
			public Collection<InetAddress> transform(final NetworkInterface iface) {
				return listInetAddresses(iface);
			}

			public Collection<InetAddress> listInetAddresses(final NetworkInterface iface) {
				if (null == iface) {
					return Collections.emptyList();
				}

				// getHardwareAddress always returns empty below Gingerbread, so the SDK guard
				// keeps the hardware-address requirement from rejecting every interface there.
				final boolean isMac = (Build.VERSION.SDK_INT >= GINGERBREAD_SDK && TextUtils.isEmpty(getHardwareAddress(iface))) ? false
						: true;

				return (isInterfaceUp(iface) && isMac) ? Collections.list(iface.getInetAddresses())
						: Collections.<InetAddress>emptyList();
			}
		};
	}

	/**
	 * Collects the text form of each site-local address on an up interface, such as 10.x,
	 * 172.16–31.x and 192.168.x for IPv4. A null or down interface yields an empty list. The
	 * returned list is modifiable, and getInterfaceAddressMap wraps it.
	 */
	private List<String> getSiteLocalHostAddresses(final NetworkInterface iface) {
		final List<String> addressList = new LinkedList<String>();
		if (null != iface && isInterfaceUp(iface)) {
			final Collection<InetAddress> addresses = FluentList.fromEnumeration(iface.getInetAddresses())
					.filter(new Transformer<Boolean, InetAddress>() {

						@Override
						public Boolean transform(final InetAddress address) {
							return isSiteLocalHost(address);
						}

						public Boolean isSiteLocalHost(final InetAddress ia) {
							// Addresses whose text form is empty are skipped, so the map never
							// holds blank entries.
							return !TextUtils.isEmpty(ia.getHostAddress()) && ia.isSiteLocalAddress();
						}

					}).toUnmodifiableList();
			for (final InetAddress ia : addresses) {
				addressList.add(ia.getHostAddress());
			}
		}
		return addressList;
	}

	/**
	 * Turns the address text back into an InetAddress and asks which interface owns it. Any
	 * failure, including address text that cannot be parsed, is logged and yields empty.
	 */
	private String getAssociatedHardwareAddress(final String localHostAddress) {
		if (!TextUtils.isEmpty(localHostAddress)) {
			try {
				final InetAddress localAddress = InetAddress.getByName(localHostAddress);
				if (null != localAddress) {
					final NetworkInterface nwIface = NetworkInterface.getByInetAddress(localAddress);
					if (null != nwIface) {
						return getHardwareAddress(nwIface);
					}
				}
			} catch (Exception e) {
				logger.warningFormat("[%s][getAssociatedHardwareAddress] Failed {%s}, Err=%s", getClass(), localHostAddress, e);
			}
		}
		return EMPTY;
	}

	/**
	 * Reads isUp by reflection from Gingerbread on. On older SDKs every interface is assumed up,
	 * and a reflection failure counts as down.
	 */
	private static boolean isInterfaceUp(@NotNull final NetworkInterface intf) {
		boolean isUp = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			isUp = false;
			try {
				isUp = (Boolean) intf.getClass().getDeclaredMethod("isUp").invoke(intf);
			} catch (Exception e) {
				// ignore
			}
		}
		return isUp;
	}

	/**
	 * Reads the hardware address by reflection from Gingerbread on and converts it with
	 * HexUtils.toHex. Returns empty on older SDKs or when the call throws. Callers strip ':' from
	 * the result before using it as a MAC.
	 */
	static String getHardwareAddress(@NotNull final NetworkInterface intf) {
		String address = EMPTY;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			try {
				final byte[] phyAddressBytes = (byte[]) intf.getClass().getDeclaredMethod("getHardwareAddress").invoke(intf);
				address = HexUtils.toHex(phyAddressBytes);
			} catch (Exception e) {
				// ignore
			}
		}
		return address;
	}
}

/*
 * Static helpers for matching, classifying and validating Wi-Fi configurations, plus abstract
 * hooks for comparing and parceling them. Lookups walk the saved network list and return the first
 * match or null. SSID matching ignores a leading and a trailing double quote. Security
 * classification reads only the key management and group cipher bits. The credential checks build
 * on it to decide whether a saved network holds a key.
 */
package net.quaritor.mobicontrol.wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcel;
import android.text.TextUtils;

import net.quaritor.mobicontrol.util.Preconditions2;

import java.util.BitSet;
import java.util.List;
import java.util.regex.Pattern;

public abstract class WifiConfigurations {

    /**
     * Matches one double quote at the very start or the very end, never one in the middle.
     */
    private static final Pattern QUOTES_PATTERN = Pattern.compile("^\"|\"$");

    /**
     * Find the <code>WifiConfiguration</code> from a List of configurations which has matching netId.
     *
     * @param wifiNetId the Wifi Net ID
     * @param configuredWifiNetworks The list of configured wifi networks
     * @return The first matching <code>WifiConfiguration</code>.  If none can be found, returns null.
     */
    public static WifiConfiguration findByNetworkId(final int wifiNetId, final List<WifiConfiguration> configuredWifiNetworks ){
        // A null list or a negative id returns null before the loop.
        if (configuredWifiNetworks == null || wifiNetId < 0) {
            return null;
        }

        for (WifiConfiguration configuredWifiNetwork : configuredWifiNetworks)  {
            if (configuredWifiNetwork.networkId == wifiNetId) {
                return configuredWifiNetwork;
            }
        }

        return null;
    }

    public static WifiConfiguration findBySsid(final String wifiSSID, final List<WifiConfiguration> configuredWifiNetworks ){
        // A null SSID throws NullPointerException at length().
        Preconditions2.checkArgument(wifiSSID.length() > 0, "wifiSSID length must be valid!");

        if (configuredWifiNetworks == null || wifiSSID.length() <= 0) {
            return null;
        }

        for (WifiConfiguration configuredWifiNetwork : configuredWifiNetworks)  {
            // The first configuration in list order wins, so a later entry with the same SSID is
            // never returned.
            if (ssidsEqual(configuredWifiNetwork.SSID, wifiSSID)) {
                return configuredWifiNetwork;
            }
        }

        return null;
    }

    public static boolean ssidsEqual(final String l, final String r) {
        // Two nulls are equal and one null is unequal. Otherwise both strings are compared after
        // quotes are stripped, e.g. "\"Office\"" and "Office" both become Office and match, while
        // "Office" and "office" do not.
        return l != null && r != null
                ? QUOTES_PATTERN.matcher(l).replaceAll("").equals(QUOTES_PATTERN.matcher(r).replaceAll(""))
                : l == null && r == null;
    }

    public static boolean isConnected(final WifiConfiguration configuration,final WifiManager wifiManager) {
        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The configuration must be valid and the current connection must have a non-negative
        // network id. Its reported SSID must match the configuration's SSID with quotes ignored;
        // network ids are not compared.
        return isValid(configuration) && isConnectionInfoValid(wifiInfo) && ssidsEqual(wifiInfo.getSSID(), configuration.SSID);
    }

    public static boolean isConnectedOrKeyed(final WifiConfiguration configuration,final WifiManager wifiManager) {
        // Keyed means a WPA pre-shared key, a WEP keys array or an EAP client certificate alias is
        // present.
        return isValid(configuration) && (isConnected(configuration, wifiManager) || hasCredentials(configuration));
    }


    public static boolean isValid(final WifiConfiguration wifiConfig) {
        // A non-null configuration with a null SSID throws NullPointerException at length().
        return wifiConfig != null && wifiConfig.networkId >= 0 && wifiConfig.SSID.length() > 0;
    }

    public static boolean isConnectionInfoValid(final WifiInfo wifiInfo) {
        return wifiInfo != null
                && wifiInfo.getNetworkId() >= 0;
    }

    public static boolean isSettingsValid(final WifiSettings settings) {
        return settings != null && settings.getSsid().length() > 0;
    }

    public static boolean usesWep(final WifiConfiguration config) {
        // Only checks that the wepKeys array is non-null, not what it holds.
        return getSecurityType(config) == SecurityMode.WEP && config.wepKeys != null;
    }

    public static boolean usesWpa(final WifiConfiguration config) {
        return getSecurityType(config) == SecurityMode.WPA && config.preSharedKey != null && config.preSharedKey.length() > 0;
    }

    public static boolean usesEap(final WifiConfiguration conf){
        return getSecurityType(conf) == SecurityMode.EAP && conf.enterpriseConfig != null && !TextUtils.isEmpty(conf.enterpriseConfig.getClientCertificateAlias());
    }

    public static boolean hasCredentials(final WifiConfiguration config){
        return usesWpa(config) || usesWep(config) || usesEap(config);
    }

    public static SecurityMode getSecurityType(final WifiConfiguration config) {
        // Example: NONE with WEP40 set gives WEP, and NONE alone gives NONE. WPA_PSK without NONE
        // gives WPA. Any other bits, including none at all, give EAP.
        return config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)
                ? (hasGroupCipher(config) ? SecurityMode.WEP : SecurityMode.NONE)
                : (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK) ? SecurityMode.WPA : SecurityMode.EAP);
    }

    public static boolean hasGroupCipher(final WifiConfiguration config) {
        return config.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP40) || config.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP104);
    }

    protected static void writeBitSet(final Parcel out, final BitSet bits) {
        // Writes the count of set bits, then each set index in ascending order, e.g. bits {1, 3}
        // write 2, 1, 3.
        out.writeInt(bits.cardinality());
        int index = -1;
        while (true) {
            // Starting at -1 makes the first search begin at 0, and each increment moves past the
            // index just written. When no later bit is set, nextSetBit returns -1 and the method
            // returns.
            index++;
            index = bits.nextSetBit(index);
            if (index == -1) {
                return;
            }
            out.writeInt(index);
        }
    }

    /**
     * Checks whether two WifiConfiguration objects match.
     *
     * @param wC1 first WifiConfiguration to compare
     * @param wC2 second WifiConfiguration to compare
     * @return true if both configurations match
     */
    public abstract boolean configurationsMatch(final WifiConfiguration wC1, final WifiConfiguration wC2);

    /**
     * Obtains a Parcel representation of the supplied WifiConfiguration value.
     *
     * @param config the WifiConfiguration to represent as a Parcel
     * @return a Parcel representation
     */
    public abstract Parcel toParcel(final WifiConfiguration config);
}

package net.quaritor.mobicontrol.ui.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.util.Pair;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.mobicontrol.wifi.SecurityMode;

/**
 * Class to keep wifi ssid info.
 */
public class SsidInfo implements Comparable<SsidInfo> {

    private static final BitSet WEP_CIPHERS = new BitSet();
    private static final BitSet EAP_KEY_MGMT = new BitSet();
    /**
     * A list rather than a map, because order matters: later entries that match the capabilities
     * string override earlier ones.
     */
    private static final List<Pair<String, SecurityMode>> SECURITY_MAP;

    static {
        SECURITY_MAP = new ArrayList<Pair<String, SecurityMode>>();
        SECURITY_MAP.add(new Pair("WEP", SecurityMode.WEP));
        SECURITY_MAP.add(new Pair("WPA-PSK", SecurityMode.WPA));
        SECURITY_MAP.add(new Pair("WPA2-PSK", SecurityMode.WPA));
        SECURITY_MAP.add(new Pair("WPA-EAP", SecurityMode.EAP));
        SECURITY_MAP.add(new Pair("WPA2-EAP", SecurityMode.EAP));

        WEP_CIPHERS.set(WifiConfiguration.GroupCipher.WEP104);
        WEP_CIPHERS.set(WifiConfiguration.GroupCipher.WEP40);

        EAP_KEY_MGMT.set(WifiConfiguration.KeyMgmt.IEEE8021X);
        EAP_KEY_MGMT.set(WifiConfiguration.KeyMgmt.WPA_EAP);
    }

    private final String name;
    private final SecurityMode security;
    private final boolean connected;
    private final boolean saved;
    private int signal;

    /**
     * Method tries to recognise security policy used by given Access Point and constructs SSID info data structure
     * for this AP.
     *
     * @param result data from WiFi scan event.
     * @return constructed SSID info based on provided scan result.
     */
    public static SsidInfo fromScanResult(final ScanResult result) {
        // Every pattern is checked, and the last match wins. For example
        // "[WPA2-PSK-CCMP][WEP]"-like strings end as WPA since WPA-PSK and WPA2-PSK follow WEP; a
        // string with both PSK and EAP ends as EAP. No match leaves NONE.
        SecurityMode mode = SecurityMode.NONE;
        for (final Pair<String, SecurityMode> securityMode : SECURITY_MAP) {
            if (result.capabilities.contains(securityMode.first)) {
                mode = securityMode.second;
            }
        }
        return new SsidInfo(result.SSID, result.level, mode, false, false);
    }

    /**
     * Method tries to detect security policy for the current access point and constructs SSID info for given
     * aps from configuration settings.
     * @param wc given configuration which holds settings for Access Point.
     * @param signalStrength signal strength used when the configuration is the connected one.
     * @return converted SSID info ot the configuration.
     */
    public static SsidInfo fromWifiConfiguration(final WifiConfiguration wc,
                                                 final int signalStrength) {
        // Checked in priority order: WPA-PSK first, then EAP key management, then WEP ciphers,
        // otherwise open.
        SecurityMode mode = SecurityMode.NONE;
        if (wc.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            mode = SecurityMode.WPA;
        } else if (wc.allowedKeyManagement.intersects(EAP_KEY_MGMT)) {
            mode = SecurityMode.EAP;
        } else if (wc.allowedGroupCiphers.intersects(WEP_CIPHERS)) {
            mode = SecurityMode.WEP;
        }

        final boolean connected = (wc.status == WifiConfiguration.Status.CURRENT);

        // Quotes are stripped from the configured SSID so it matches the bare name in scan results
        // when deduplicating.
        return new SsidInfo(
            StringUtils.removeQuotes(wc.SSID),
            connected ? signalStrength : 0, // saved (but not connected) configuration has unknown signal power
            mode, connected, true);
    }

    /**
     * Signal is RSSI in dBm: negative for scanned and connected networks, 0 for saved networks not
     * connected.
     */
    SsidInfo(final String name, final int signal, final SecurityMode security, final boolean connected,
             final boolean saved) {
        this.name = name;
        this.signal = signal;
        this.security = security;
        this.connected = connected;
        this.saved = saved;
    }

    public String getName() {
        return name;
    }

    public int getSignal() {
        return signal;
    }

    public SecurityMode getSecurity() {
        return security;
    }

    public boolean isConnected() {
        return connected;
    }

    void setSignal(final int signal) {
        this.signal = signal;
    }

    public boolean isSaved() {
        return saved;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final SsidInfo ssidInfo = (SsidInfo) o;
        // Equality and hash use only the name, matching the per-name dedup in ApAdapter.
        return !(name == null ? ssidInfo.name != null : !name.equals(ssidInfo.name));
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    /**
     * Connected first, then stronger signal, then name. The result is not symmetric when both are
     * connected: each reports itself as greater.
     */
    @Override
    public int compareTo(final SsidInfo another) {
        if (another.isConnected()) {
            return 1;
        } else if (this.connected) {
            return -1;
        } else if (this.signal == another.getSignal()) {
            return this.name.compareTo(another.getName());
        } else {
            // Higher signal sorts first: -50 against -70 gives -20, putting -50 ahead. A saved
            // network at 0 sorts above any scanned one.
            return another.getSignal() - this.signal;
        }
    }
}

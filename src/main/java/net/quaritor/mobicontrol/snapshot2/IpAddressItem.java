/*
 * Adds the device's local addresses and a connection type string to the snapshot, writing only
 * non-empty values through addIfNotEmpty. The item is needed for partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot2;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.network.NetworkInfo2;
import net.quaritor.mobicontrol.util.KeyValueStore;

public class IpAddressItem implements SnapshotItem {
    public static final String KEY_IP = "IP";
    public static final String KEY_IPV6 = "IPV6";
    public static final String KEY_IPTYPE = "IPTYPE";
    public static final String KEY_IP_AND_IPTYPE = "IP_AND_IPTYPE";

    private final NetworkInfo2 networkInfo;

    @Inject
    public IpAddressItem(final NetworkInfo2 networkInfo) {
        this.networkInfo = networkInfo;
    }

    @Override
    public void add(KeyValueStore keyValueStore) {
        // address type 0 is reported as IP, type 1 as IPV6
        addIfNotEmpty(keyValueStore, KEY_IP, networkInfo.getLocalHostAddress(0));
        String ipv6 = networkInfo.getLocalHostAddress(1);
        if(!TextUtils.isEmpty(ipv6)){
            addIfNotEmpty(keyValueStore, KEY_IPV6, ipv6);
        }
        // IPTYPE takes its value from getNoConnectionType, turned into a string with
        // String.valueOf.
        addIfNotEmpty(keyValueStore, KEY_IPTYPE, String.valueOf(networkInfo.getNoConnectionType()));
    }

    /**
     * Writes the value only when it is neither null nor empty, so an absent address leaves its key
     * out instead of storing a blank.
     */
    private void addIfNotEmpty(final KeyValueStore keyValueStore, final String key, final String value) {
        if(!TextUtils.isEmpty(value)) {
            keyValueStore.putString(key, value);
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}

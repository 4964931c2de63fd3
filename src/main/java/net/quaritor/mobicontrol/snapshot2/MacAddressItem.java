/*
 * Stores the MAC address returned by NetworkInfo2.getAssociatedMacAddress under MAC, and is left
 * out of partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot2;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.network.NetworkInfo2;
import net.quaritor.mobicontrol.util.KeyValueStore;

import org.jetbrains.annotations.NotNull;

public class MacAddressItem implements SnapshotItem {
    public static final String KEY = "MAC";

    private final NetworkInfo2 networkInfo;

    @Inject
    public MacAddressItem(final @NotNull NetworkInfo2 networkInfo) {
        this.networkInfo = networkInfo;
    }

    @Override
    public void add(KeyValueStore keyValueStore) {
        String macAddress = networkInfo.getAssociatedMacAddress();
        // A null or empty address leaves the MAC key out entirely, unlike items that store an
        // empty string.
        if(!TextUtils.isEmpty(macAddress) ) {
            keyValueStore.putString(KEY, macAddress);
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}

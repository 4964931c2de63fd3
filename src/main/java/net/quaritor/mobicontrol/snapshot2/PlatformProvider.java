/*
 * Adds the platform name reported by HardwareInfo under Platform, in partial and full snapshots.
 */
package net.quaritor.mobicontrol.snapshot2;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.deviceinfo2.HardwareInfo;
import net.quaritor.mobicontrol.util.KeyValueStore;

/**
 * Adds platform detected at the client.
 */
public class PlatformProvider implements SnapshotItem {
    public static final String PLATFORM_KEY = "Platform";

    private final String platform;

    @Inject
    PlatformProvider(final HardwareInfo hardwareInfo) {
        // Read once at construction and cached, so later changes are not seen by this instance.
        platform = hardwareInfo.getPlatform();
    }

    @Override
    public void add(final KeyValueStore deviceStore) {
        // A null or empty platform adds nothing.
        if (!TextUtils.isEmpty(platform)) {
            deviceStore.putString(PLATFORM_KEY, platform);
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}

package net.quaritor.mobicontrol.remotecontrol;

import android.app.ActivityManager;
import android.os.Debug;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Test support: the system's activity manager answers memory figures for each process asked, as a device does
 * (Robolectric answers null). Use with {@code @Config(shadows = HostActivityManager.class)}.
 */
@Implements(ActivityManager.class)
public class HostActivityManager extends ShadowActivityManager {

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        // One entry per pid, in the same order, and an empty array for no pids. Every entry
        // reports the same 1024 kB Dalvik PSS, so memory figures are fixed and never null.
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            infos[i].dalvikPss = 1024;
        }
        return infos;
    }
}

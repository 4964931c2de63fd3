// Stand-in for the hidden platform process CPU statistics of Android 4.x (com.android.internal.os.ProcessStats),
// gone from the API 35 platform: its successor ProcessCpuTracker has the same members (init, update, countStats,
// getStats(i) with pid/name/rel_utime/rel_stime/working), so the stand-in is that class under the old name.
package com.android.internal.os;

public class ProcessStats extends ProcessCpuTracker {

    public ProcessStats(final boolean includeThreads) {
        super(includeThreads);
    }
}

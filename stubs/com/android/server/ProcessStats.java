// Stand-in for the hidden platform process CPU statistics of Android 2.2 (com.android.server.ProcessStats),
// gone from the API 35 platform: its successor ProcessCpuTracker has the same members (init, update,
// countWorkingStats, getWorkingStats(i) with pid/name/rel_utime/rel_stime), so the stand-in is that class under the old name.
package com.android.server;

import com.android.internal.os.ProcessCpuTracker;

public class ProcessStats extends ProcessCpuTracker {

    public ProcessStats(final boolean includeThreads) {
        super(includeThreads);
    }
}

package net.quaritor.mobicontrol.appcontrol.appinfo;

import android.app.ActivityManager;
import android.os.Debug;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Manager to get information about running application's processes (CPU and RAM usage).
 */
public class ApplicationProcessStatsManager {
    private final ActivityManager activityManager;

    // Collection used to contain all the required information about running processes, keyed by lower-cased name.
    private final Map<String, ProcessStats> statsMap = new HashMap<String, ProcessStats>();
    // Adapter hiding the differences between the ProcessStats APIs of different Android versions.
    private final ProcessStatsAdapter processStats;

    private static final int PERCENT_100 = 100;
    private static final int SHIFT_BITS = 10; // shift number to recalculate KB (1024) to bytes.

    @Inject
    public ApplicationProcessStatsManager(ActivityManager activityManager, ProcessStatsAdapter processStats) {
        this.activityManager = activityManager;
        this.processStats = processStats;
    }

    /**
     * Method used to get information about running application's processes (CPU and RAM usage).
     * @param pkg Name of the package, which information we're interested in.
     * @return Resources usage information.
     */
    public ApplicationResourcesUsageInfo getUsageInfo(String pkg) {
        // Keys are lower-cased in update(), so the lookup must be lower-cased too. A package with
        // no process of the same name gets null stats, which gives the invalid CPU value and 0
        // bytes.
        ProcessStats stats = statsMap.get(pkg.toLowerCase());
        return new ApplicationResourcesUsageInfo(getCpuUsage(stats), getMemoryUsage(stats));
    }

    /**
     * Method to get information about memory used by the process.
     * @param pid Process ID.
     */
    private long getProcessMemoryUsage(int pid) {
        long res = 0; // By default application that died would use 0 bytes of memory.
        // A negative pid skips the query and reports 0 bytes.
        if (pid >= 0) {
            int[] pids = new int[1];
            pids[0] = pid;
            Debug.MemoryInfo[] mi = activityManager.getProcessMemoryInfo(pids);
            if ((null != mi) && (mi.length > 0)) {
                res = mi[0].getTotalPss();
            }
        }
        // Example: a total PSS of 2048 KB shifted left by 10 gives 2,097,152 bytes.
        return res << SHIFT_BITS; // total pss is KB, recalculate to bytes
    }

    /**
     * Method to get information about all memory used by application at the time.
     * @param stats Running application's information.
     */
    private long getMemoryUsage(ProcessStats stats) {
        long result = 0;
        if (stats != null) {
            result = getProcessMemoryUsage(stats.getPid());
        }
        return result;
    }

    /**
     * Method used to find out application's CPU usage %.
     * @param stats Information about consumed sources.
     */
    private static byte getCpuUsage(ProcessStats stats) {
        byte res = ApplicationResourcesUsageInfo.INVALID_CPU_USAGE_VALUE; // By default return invalid value.
        if (stats != null) {
            if (stats.isWorking()) {
                // Example: relUtime 30 plus relStime 20 gives 50; with relTime 200 the result is
                // 50*100/200 = 25%. If the sum were 300, it would be capped to 200, giving 100%.
                int relWorkTime = stats.getRelUtime() + stats.getRelStime(); // Total working time used during elapsed.
                long relTime = stats.getRelTime();
                if (relTime == 0) relTime = 1; // Avoid division by zero.
                // Idea here is:
                // 1. Determine elapsed time between collecting statistic (for which we have this information).
                // 2. Determine application usage during this time, limited by the elapsed time - thats why we need "min"
                // 3. Calculate the usage in percent => relWorkTime*PERCENT_100/relTime
                relWorkTime = (int)Math.min((long) relWorkTime, relTime);
                // The cap keeps the result within 0..100, so the byte cast never wraps.
                res = (byte)(((long)relWorkTime*PERCENT_100)/relTime); // Remove warning (cut the val).

            } // else the invalid value is returned.
        }
        return res;
    }

    /**
     * Method used to get information about CPU and RAM usage by application's processes. Should be called
     * before using getUsageInfo() method.
     */
    void update(){
        // Entries are overwritten by name but never removed, so a process missing from this sample
        // keeps its previous stats in the map.
        processStats.update();
        int countStats = processStats.countStats();
        for (int i = 0; i < countStats; i++) {
            ProcessStats stats = processStats.getStats(i);
            // Names that differ only in case share one key, and the later process wins.
            statsMap.put(stats.getName().toLowerCase(), stats);
        }
    }
}

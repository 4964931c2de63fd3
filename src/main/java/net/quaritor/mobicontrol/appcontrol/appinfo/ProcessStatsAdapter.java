package net.quaritor.mobicontrol.appcontrol.appinfo;

/**
 * Interface used to get CPU usage data of the running processes.
 * It is used to be able to access different ProcessStats implementations independently
 * from the android version.
 */
public interface ProcessStatsAdapter {
    /**
     * Call init once before the first update, then call update before each round of countStats and
     * getStats.
     */
    void init();
    void update();
    int countStats();
    ProcessStats getStats(int i);
}

package net.quaritor.mobicontrol.appcontrol.appinfo;

import net.quaritor.comm.util.ElapsedTimer;

/**
 * ProcessStats adapter based on com.android.server.ProcessStats.
 */
public class ProcessStats22Adapter implements ProcessStatsAdapter {
    private final com.android.server.ProcessStats stats;
    private final ElapsedTimer elapsedTimer;

    public ProcessStats22Adapter() {
        stats = new com.android.server.ProcessStats(false);
        elapsedTimer = new ElapsedTimer();
    }

    @Override
    public void init() {
        stats.init();
        elapsedTimer.update();
    }

    @Override
    public void update() {
        stats.update();
        // The timer ticks on each update, so getElapsed in getStats measures the time between the
        // last two updates, the span the relative times cover.
        elapsedTimer.update();
    }

    @Override
    public int countStats() {
        return stats.countWorkingStats();
    }

    @Override
    public ProcessStats getStats(int i) {
        com.android.server.ProcessStats.Stats s = stats.getWorkingStats(i);
        // Only working stats are enumerated here, so working is always passed as true.
        return new ProcessStats(s.pid, s.name, s.rel_utime, s.rel_stime, (int) elapsedTimer.getElapsed(), true);
    }
}

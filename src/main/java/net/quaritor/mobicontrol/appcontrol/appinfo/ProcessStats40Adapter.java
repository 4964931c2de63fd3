package net.quaritor.mobicontrol.appcontrol.appinfo;

import net.quaritor.comm.util.ElapsedTimer;

/**
 * ProcessStats adapter based on com.android.internal.os.ProcessStats.
 */
public class ProcessStats40Adapter implements ProcessStatsAdapter {
    private final com.android.internal.os.ProcessStats stats;
    private final ElapsedTimer elapsedTimer;

    public ProcessStats40Adapter() {
        stats = new com.android.internal.os.ProcessStats(false);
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
        // This counts all tracked processes, not just working ones. A non-working process reports
        // the invalid CPU value.
        return stats.countStats();
    }

    @Override
    public ProcessStats getStats(int i) {
        com.android.internal.os.ProcessStats.Stats s = stats.getStats(i);
        return new ProcessStats(s.pid, s.name, s.rel_utime, s.rel_stime, (int) elapsedTimer.getElapsed(),
                s.working);
    }
}

package net.quaritor.mobicontrol.appcontrol.appinfo;

/**
 * Common representation of the com.android.server.ProcessStats.Stats and
 * com.android.internal.os.ProcessStats.Stats classes to be able to access information independently
 * from running OS version.
 */
public class ProcessStats {
    /**
     * getCpuUsage divides relUtime plus relStime by relTime, so all three must be in the same
     * unit.
     */
    private final int pid;
    private final String name;
    private final int relUtime;
    private final int relStime;
    private final int relTime;
    private final boolean working;

     /**
     * Constructor.
     * @param pid Process ID.
     * @param name Process name.
     * @param relUtime Relative user CPU time.
     * @param relStime Relative system CPU time.
     * @param relTime Elapsed time.
     * @param working Indicates that the process has been running during the collecting statistics operation.
     */
    public ProcessStats(int pid, String name, int relUtime, int relStime, int relTime, boolean working) {
        this.pid = pid;
        // The name is lower-cased and used as the map key that getUsageInfo looks up by package
        // name.
        this.name = name;
        this.relUtime = relUtime;
        this.relStime = relStime;
        this.relTime = relTime;
        this.working = working;
    }

    public int getPid() { return pid; }
    public String getName() { return name; }
    public int getRelUtime() { return relUtime; }
    public int getRelStime() { return relStime; }
    public int getRelTime() { return relTime; }
    public boolean isWorking() { return working; }
}

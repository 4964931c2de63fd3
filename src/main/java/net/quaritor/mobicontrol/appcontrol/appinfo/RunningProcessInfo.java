package net.quaritor.mobicontrol.appcontrol.appinfo;

import android.app.ActivityManager;
import android.os.Debug;

import java.io.IOException;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.annotation.Legacy;

/**
 * Record of a running process with some useful info about it.
 * 
 */
public class RunningProcessInfo {

	/**
	 * Memory figures from Debug.MemoryInfo are in kilobytes; this factor turns the total into
	 * bytes.
	 */
	private static final int BYTES_IN_KB = 1024;
    /**
     * Process names are written into a fixed-width field of this many units, so every serialized
     * record keeps the same name width.
     */
    private static final int MAX_PROCESS_NAME = 64;

    private final int pid;
    private final String name;
    private final int uid;

    private final long totalMemoryUsage;

    /**
     * Constructor for RunningProcess.
     */
    @Legacy
    public RunningProcessInfo(final String name, final int pid, final int uid, final long totalMemoryUsage) {
        this.name = name;
        this.pid = pid;
        this.uid = uid;
        this.totalMemoryUsage = totalMemoryUsage;
    }

    /**
     * Constructor for RunningProcess.
     *
     * @param processInfo   information about running process
     * @param memoryInfo    memory info for about process
     *
     */
    public RunningProcessInfo(final ActivityManager.RunningAppProcessInfo processInfo, final Debug.MemoryInfo memoryInfo) {
        pid = processInfo.pid;
        name = processInfo.processName;
        uid = processInfo.uid;

        // Sums private dirty, PSS and shared dirty kilobytes, then converts to bytes. Example: 100
        // + 200 + 50 KB gives 350 * 1024 = 358400 bytes. The sum is int arithmetic before
        // widening, so very large totals could overflow.
        totalMemoryUsage = (memoryInfo.getTotalPrivateDirty() + memoryInfo.getTotalPss() + memoryInfo.getTotalSharedDirty())
                            * BYTES_IN_KB;
    }

    /**
     * Returns process identifier.
     * @return pid
     */
    public int getPid() {
        return pid;
    }

    /**
     * Returns the launching user ID of the process.
     *
     * @return uid
     */
    public int getUid() {
        return uid;
    }

    /**
     * Returns process name.
     */
    public String getName() {
        return name;
    }

    /**
     * Field order here is the wire layout: pid, uid, fixed-width name, compact memory total.
     * Readers depend on this order.
     */
    public BinaryBuffer serialize(final BinaryBuffer buffer) throws IOException {
        buffer.writeInt(pid);
        buffer.writeInt(uid);
        buffer.writeFixedString(name, MAX_PROCESS_NAME);
        buffer.writeCompactLong(totalMemoryUsage);
        return buffer;
    }

}

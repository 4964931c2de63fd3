/*
 * Copies a fixed subset of a running service's fields from the platform's
 * ActivityManager.RunningServiceInfo into final fields, so each instance is a snapshot taken when
 * it was built. serialize then writes those fields to a BinaryBuffer in one fixed order, and a
 * reader must consume them in the same order.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import android.app.ActivityManager;

import java.io.IOException;

import net.quaritor.crypto.BinaryBuffer;

/**
 * A subset of information about a particular service that is currently running in the system.
 */
public class RunningServiceInfo {
    private final int pid;
    private final long activeSince;
    private final int clientCount;
    private final String process;
    private final String service;
    private final int crashCount;

    public RunningServiceInfo(final ActivityManager.RunningServiceInfo runningService) {
        this.pid = runningService.pid;
        this.activeSince = runningService.activeSince;
        this.clientCount = runningService.clientCount;
        this.process = runningService.process;
        // String.valueOf turns a null component into the text "null" instead of throwing; any
        // other component is stored in its own string form.
        this.service = String.valueOf(runningService.service);
        this.crashCount = runningService.crashCount;
    }

    public BinaryBuffer serialize(final BinaryBuffer buffer) throws IOException {
        buffer.writeInt(pid);
        buffer.writeCompactLong(activeSince);
        buffer.writeInt(clientCount);
        buffer.writeString(process);
        buffer.writeString(service);
        buffer.writeInt(crashCount);
        return buffer;
    }
}

/*
 * Snapshots an ActivityManager.RunningTaskInfo into final fields, then serialize writes them to a
 * BinaryBuffer in this order: id, top activity, description, activity count, running count.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import android.app.ActivityManager;

import java.io.IOException;

import net.quaritor.crypto.BinaryBuffer;

/**
 * Information about a running task, serializable into a binary buffer.
 */
public class RunningTaskInfo {
    private final int id;
    private final String topActivity;
    private final String description;
    private final int numActivities;
    private final int numRunningActivities;


    public RunningTaskInfo(final ActivityManager.RunningTaskInfo runningTaskInfo) {
         this.id = runningTaskInfo.id;
         // A null top activity or description is stored as an empty string, so serialize never
         // hands null to writeString for these two fields; a non-null value is stored in its
         // string form.
         this.topActivity = (runningTaskInfo.topActivity != null) ? String.valueOf(runningTaskInfo.topActivity) : "";
         this.description = (runningTaskInfo.description != null) ? String.valueOf(runningTaskInfo.description) : "";
         this.numActivities = runningTaskInfo.numActivities;
         this.numRunningActivities = runningTaskInfo.numRunning;
    }


    public BinaryBuffer serialize(final BinaryBuffer buffer) throws IOException {
        buffer.writeInt(id);
        buffer.writeString(topActivity);
        buffer.writeString(description);
        buffer.writeInt(numActivities);
        buffer.writeInt(numRunningActivities);
        return buffer;
    }
}

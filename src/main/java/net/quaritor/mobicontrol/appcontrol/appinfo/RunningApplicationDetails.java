/*
 * Holds everything reported about one running package: storage sizes, CPU and RAM usage, tasks and
 * services. It writes them to a BinaryBuffer in a fixed order: sizes, usage, task count and tasks,
 * then service count and services. That order is the message layout the reader expects, so
 * reordering the calls in serialize changes the format.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import net.quaritor.crypto.BinaryBuffer;

/**
 * Class used to represent all available information about the running application.
 */
public class RunningApplicationDetails {
    private final ApplicationSizeInfo applicationSizeInfo;
    private final ApplicationResourcesUsageInfo applicationResourcesUsageInfo;
    private final List<RunningTaskInfo> tasks;
    private final List<RunningServiceInfo> services;

    public RunningApplicationDetails (ApplicationSizeInfo applicationSizeInfo,
                                      ApplicationResourcesUsageInfo applicationResourcesUsageInfo,
                                      List<RunningTaskInfo> tasks, List<RunningServiceInfo> services) {
        this.applicationSizeInfo = applicationSizeInfo;
        this.applicationResourcesUsageInfo = applicationResourcesUsageInfo;
        // The lists are wrapped as read-only views, not copied; callers cannot change them through
        // this object, but later changes to the original lists still show through.
        this.tasks = Collections.unmodifiableList(tasks);
        this.services = Collections.unmodifiableList(services);
    }

    /**
     * Returns the same buffer it was given, after appending all four sections.
     */
    public BinaryBuffer serialize(BinaryBuffer bufferIn) throws IOException{
        applicationSizeInfo.serialize(bufferIn);
        applicationResourcesUsageInfo.serialize(bufferIn);
        serializeTasksList(bufferIn);
        serializeServicesList(bufferIn);
        return bufferIn;
    }

    /**
     * Writes an int count first so the reader knows how many service entries follow.
     */
    private void serializeServicesList(BinaryBuffer bufferIn) throws IOException {
        if (services == null) {
            bufferIn.writeInt(0);
        } else {
            bufferIn.writeInt(services.size());
            for (RunningServiceInfo i : services){
                i.serialize(bufferIn);
            }
        }
    }

    /**
     * Uses the same count-then-entries layout as the service list and is written before it.
     */
    private void serializeTasksList(BinaryBuffer bufferIn) throws IOException {
        if (tasks == null) {
            bufferIn.writeInt(0);
        } else {
            bufferIn.writeInt(tasks.size());
            for (RunningTaskInfo i : tasks){
                i.serialize(bufferIn);
            }
        }
    }
}

package net.quaritor.mobicontrol.pipeline;

import com.google.inject.Inject;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Timer started for each task the pipeline runs. If the task is not finished in time, this
 * logs the stack trace at which the task was created, which could point to poorly
 * implemented {@link Task}'s.
 */
public class TaskMonitor {

    /**
     * Reassigned on every start, so a timeout that fires late logs the current task's name but the
     * creation trace of the task it was scheduled for.
     */
    PipelineTask<?, ?> currentTask;
    private ScheduledFuture timeoutFuture;

    /**
     * Its own scheduler thread, so timeouts fire even when the pipeline thread is blocked.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    final Logger logger;

    @Inject
    public TaskMonitor(Logger logger) {
        this.logger = logger;
    }

    public void startMonitoring(final PipelineTask<?, ?> task) {
        currentTask = task;

        // The delay is 120 seconds, although the message reports 30.
        timeoutFuture = scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                logger.warningFormat("[TaskMonitor] - task %s is on pipeline for more then 30 secs", currentTask);
                for (StackTraceElement element : task.getCreationStackTrace()) {
                    logger.warningFormat("[TaskMonitor] - %s", element);
                }

            }
        }, 120, TimeUnit.SECONDS);
    }

    public void stopMonitoring() {
        // Assumes startMonitoring was called first; a null future would throw here.
        timeoutFuture.cancel(true);
    }

}

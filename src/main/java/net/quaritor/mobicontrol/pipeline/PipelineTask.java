/*
 * Adapts a Task to Runnable so the pipeline can submit it, turning anything thrown by execute into
 * a call to the callback's onError.
 */
package net.quaritor.mobicontrol.pipeline;

import org.jetbrains.annotations.NotNull;

class PipelineTask<T, E extends Throwable> implements Runnable {

    private final Task<T, E> task;
    private final ResultCallback<T> callback;
    private final StackTraceElement[] stackTrace;

    PipelineTask(@NotNull Task<T, E> task,
                 @NotNull ResultCallback<T> callback) {
        this.task = task;
        this.callback = callback;
        // Captured in the constructor, so it records where the task was enqueued; TaskMonitor logs
        // it when a task overruns.
        this.stackTrace = Thread.currentThread().getStackTrace();
    }

    @Override
    public void run() {
        try {
            task.execute(callback);
        } catch (Throwable error) {
            callback.onError(error);
        }
    }

    public StackTraceElement[] getCreationStackTrace() {
        return stackTrace.clone();
    }

    @Override
    public String toString() {
        return task.toString();
    }
}

package net.quaritor.mobicontrol.pipeline;

import org.jetbrains.annotations.Nullable;

/**
 * Callback a task uses to report completion; the pipeline starts the next queued task only after
 * one of these methods is called.
 */
public interface ResultCallback<T> {

    /**
     * Pass the result of the {@link Task} on completion.
     *
     * @param result the result of the task
     */
    void onSuccess(@Nullable T result);

    /**
     * Inform the pipeline that the task failed with the specified {@link Throwable} and initiate a
     * rollback if the task specified {@link Task#rollback(ResultCallback)}.
     *
     * @param error to throw
     */
    void onError(Throwable error);
}

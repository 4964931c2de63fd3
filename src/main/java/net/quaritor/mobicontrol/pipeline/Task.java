package net.quaritor.mobicontrol.pipeline;

import org.jetbrains.annotations.NotNull;

/**
 * Represents an asynchronous task which can be {@link net.quaritor.mobicontrol.pipeline.Pipeline#execute(Task)}.
 *
 * @param <T> the type of the result
 */
public interface Task<T, E extends Throwable> {

    /**
     * Execute the task and notify the pipeline if the execution completes successfully or not. If
     * the task has not executed successfully a rollback will be issued only if the task implements
     * it.
     *
     * @param callback which to notify
     * @throws E if there is an error during the execution
     */
    void execute(@NotNull ResultCallback<T> callback) throws E;

    /**
     * In case the task fails during execution, this method can be implement to rollback the
     * changes.
     *
     * @param callback which to notify
     */
    void rollback(@NotNull ResultCallback<T> callback);

}

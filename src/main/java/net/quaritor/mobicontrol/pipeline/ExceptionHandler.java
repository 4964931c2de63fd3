package net.quaritor.mobicontrol.pipeline;

/**
 * Receives failures from tasks, rollbacks and any exception thrown while a pipeline runnable
 * executes.
 */
public interface ExceptionHandler {

    /**
     * Handle the failure of a {@link Pipeline} {@link Task}.
     *
     * @param error thrown if a given task has failed
     */
    void handle(Throwable error);

}

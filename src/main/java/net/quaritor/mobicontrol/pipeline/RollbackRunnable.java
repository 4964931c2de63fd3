/*
 * Runs a task's rollback and routes any Exception it throws to the same callback; Errors are not
 * caught here.
 */
package net.quaritor.mobicontrol.pipeline;

import org.jetbrains.annotations.NotNull;

public class RollbackRunnable implements Runnable {

    private final Task task;
    private final ResultCallback callback;

    public RollbackRunnable(@NotNull Task task, @NotNull ResultCallback callback) {
        this.task = task;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            task.rollback(callback);
        } catch (Exception e) {
            callback.onError(e);
        }
    }

}

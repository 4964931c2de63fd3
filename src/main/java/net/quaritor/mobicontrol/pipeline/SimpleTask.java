/*
 * Adapts a void action to Task: success with null is reported only if executeInternal returns
 * normally, and rollback just reports success.
 */
package net.quaritor.mobicontrol.pipeline;

import org.jetbrains.annotations.NotNull;

public abstract class SimpleTask<T, E extends Throwable> implements Task<T, E>{

    @Override
    public final void execute(@NotNull ResultCallback<T> callback) throws E {
        executeInternal();
        callback.onSuccess(null);
    }

    @Override
    public final void rollback(@NotNull ResultCallback<T> callback) {
        callback.onSuccess(null);
    }

    protected abstract void executeInternal() throws E;
}

package net.quaritor.mobicontrol.admin;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.pipeline.ResultCallback;
import net.quaritor.mobicontrol.pipeline.Task;

import org.jetbrains.annotations.NotNull;

/**
 * Represents admin feature execution task for android with
 * capabilities of checking current admin state.
 *
 * @param <T> result type parameter
 * @param <E> exception type parameter
 */
public class AdminTask<T, E extends Throwable> implements Task<T, E> {

    private final Task<T, E> task;
    private final AdminContext adminContext;

    public AdminTask(@NotNull Task<T, E> task, @NotNull AdminContext adminContext) {
        this.task = task;
        this.adminContext = adminContext;
    }

    /**
     * Basically the {@link Task#execute(net.quaritor.mobicontrol.pipeline.ResultCallback)} wrapped with checks on
     * admin context
     */
    @Override
    public void execute(@NotNull ResultCallback<T> callback) throws E {
        //checking the state
        //noinspection ConstantConditions
        if (adminContext.isAdminActive()) {
            task.execute(callback);
        } else {
            // The wrapped task is skipped and the failure goes to the callback instead of being
            // thrown, so the caller must handle onError.
            callback.onError(new MobiControlException("Trying to execute AdminTask with disabled admin"));
        }
    }

    @Override
    public void rollback(@NotNull ResultCallback<T> callback) {
        task.rollback(callback);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AdminTask{");
        sb.append("task=").append(task);
        sb.append('}');
        return sb.toString();
    }
}

package net.quaritor.mobicontrol.schedule;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Posts each callback to the executor instead of running it on the broadcast thread. Ordering
 * between onSchedule and onRemove is whatever the executor provides.
 */
class ExecutorScheduleListener implements ScheduleListener {
    private final Executor executor;
    /**
     * In scheduleAsync this is a SafeScheduleListener, so exceptions are caught on the executor
     * thread.
     */
    final ScheduleListener listener;

    public ExecutorScheduleListener(@NotNull Executor executor, @NotNull ScheduleListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void onSchedule() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onSchedule();
            }
        });
    }

    @Override
    public void onRemove() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onRemove();
            }
        });
    }

}

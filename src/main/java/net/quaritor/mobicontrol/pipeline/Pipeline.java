/*
 * Runs tasks one at a time: the head of taskQueue is the task in flight, and a new task is
 * submitted at once only if the queue was empty. A task ends by calling its once-only callback;
 * success forwards the result to the caller, while failure first runs the task's rollback and then
 * reports an error to the caller and the exception handler chain. Either way the timer stops, the
 * finished task is polled off and the next one starts under a fresh timer. All work reaches the
 * executor wrapped in PipelineCommand, and the queue is touched only while holding the Pipeline's
 * lock.
 */
package net.quaritor.mobicontrol.pipeline;

import com.google.inject.Inject;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class Pipeline {

    /**
     * The head stays in the queue while it runs and while its rollback is pending, so later
     * entries keep waiting until it reports.
     */
    private final Queue<PipelineTask<?, ?>> taskQueue = new LinkedList<PipelineTask<?, ?>>();
    private final ExecutorService executor;
    private final TaskMonitor taskMonitor;

    final ExceptionHandlerChain exceptionHandlers;

    @Inject
    public Pipeline(@PipelineExecutor @NotNull ExecutorService executor,
                    @NotNull Set<ExceptionHandler> handlers,
                    @NotNull TaskMonitor taskMonitor,
                    @NotNull Logger logger) {
        this.executor = executor;
        this.taskMonitor = taskMonitor;
        this.exceptionHandlers = new ExceptionHandlerChain(new LinkedList<ExceptionHandler>(handlers), logger);
    }

    /**
     * Start execution of the {@link Task}'s ignoring the result of the execution. Use
     * {@link #executeWithCallback(Task, ResultCallback)} if you are interested in the result.
     *
     * @param task to execute
     * @param <T>  generic
     */
    public <T, E extends Throwable> void execute(@NotNull Task<T, E> task) {
        executeWithCallback(task, Callbacks.<T>noOp());
    }

    /**
     * Enqueues the {@link Task} to the pipeline if after it has finished it will
     * publish the result to the given callback.
     *
     * @param task     The {@link Task} to execute
     * @param callback The {@link ResultCallback} to notify
     */
    public synchronized <T, E extends Throwable> void executeWithCallback(@NotNull Task<T, E> task,
                                                             @NotNull ResultCallback<T> callback) {
        PipelineTask<T, E> pipelineTask = createTask(task, callback);

        // Example: task A added to an empty queue starts now; B added while A runs only waits, and
        // runNext starts it after A reports.
        if (taskQueue.isEmpty()) {
            taskQueue.add(pipelineTask);
            taskMonitor.startMonitoring(pipelineTask);
            submit(pipelineTask);
        } else {
            taskQueue.add(pipelineTask);
        }
    }

    private <T, E extends Throwable> PipelineTask<T, E> createTask(final Task<T, E> task,
                                                                final ResultCallback<T> callback) {
        return new PipelineTask<T, E>(task,
                Callbacks.wrapOnce(new ResultCallback<T>() {
                    @Override
                    public void onSuccess(T result) {
                        deliverResult(result, callback);
                    }

                    @Override
                    public void onError(Throwable error) {
                        scheduleRollback(task, callback, error);
                    }
                }));
    }

    private synchronized <T> void deliverResult(final T result, final ResultCallback<T> callback) {
        // Queued on the executor before the next task, so with the single-thread executor from
        // PipelineModule this callback runs first.
        submit(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });

        taskMonitor.stopMonitoring();
        runNext();
    }

    final synchronized void scheduleRollback(final Task<?, ?> task,
                                             final ResultCallback<?> callback,
                                             final Throwable error) {
        // A rollback error replaces the task's own error in what the caller and handlers receive.
        submit(new RollbackRunnable(task,
                Callbacks.wrapOnce(new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        deliverError(callback, error);
                    }

                    @Override
                    public void onError(Throwable rollbackError) {
                        deliverError(callback, rollbackError);
                    }
                })));
    }

    private synchronized void deliverError(final ResultCallback<?> callback,
                                           final Throwable error) {
        submit(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
                // Handlers run after the caller's own onError, on the executor thread.
                exceptionHandlers.handle(error);
            }
        });

        taskMonitor.stopMonitoring();
        runNext();
    }

    private void runNext() {
        // Drops the finished task, which is still the head because only the head is ever
        // submitted.
        taskQueue.poll();

        PipelineTask<?, ?> next = taskQueue.peek();
        if (next != null) {
            taskMonitor.startMonitoring(next);
            submit(next);
        }
    }

    private void submit(Runnable runnable) {
        // Any Throwable from a submitted runnable goes to the handler chain instead of escaping
        // into the executor.
        executor.execute(new PipelineCommand(runnable));
    }

    private class PipelineCommand implements Runnable {

        private final Runnable runnable;

        public PipelineCommand(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            try {
                runnable.run();
            } catch (Throwable error) {
                exceptionHandlers.handle(error);
            }
        }
    }

}

/*
 * Builds a Guice Injector on a background executor and lets callers either block until it exists
 * or receive it through a callback. initializeAsync must be called exactly once before
 * getInjector, await or whenReady, which check that the future has been set. The future is the
 * shared state, and it is guarded by this object's monitor.
 */
package net.quaritor.mobicontrol.startup;

import android.util.Log;

import com.google.inject.Injector;
import com.google.inject.Provider;

import net.quaritor.mobicontrol.util.Preconditions2;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Allows creation of injector asynchronously.
 */
public class InjectorBootstrapper {

    /**
     * Runs the creation task and the whenReady callbacks; with the single thread from create(),
     * tasks run in submission order, so a whenReady task starts only after creation ends.
     */
    private final ExecutorService executor;
    /**
     * Set once by initializeAsync and null until then.
     */
    private Future<Injector> injectorFuture;

    public InjectorBootstrapper(final ExecutorService executorService) {
        Preconditions2.checkNotNull(executorService, "executor parameter can't be null.");
        executor = executorService;
    }

    public static InjectorBootstrapper create() {
        return new InjectorBootstrapper(Executors.newSingleThreadExecutor());
    }

    /**
     * Get {@code isInjectorReady} state.
     * @return true if {@link Injector} is ready, false otherwise.
     */
    public synchronized boolean isInjectorReady() {
        return injectorFuture.isDone();
    }

    /**
     * Waits for the injector to be ready.
     */
    public synchronized void await() {
        getInjector();
    }

    /**
     * Gets the injector. Waits for the injector to be ready. Will block until injector is ready.
     *
     * @return injector object.
     */
    public synchronized Injector getInjector() {
        // Fails immediately if initializeAsync has not been called.
        Preconditions2.checkState(injectorFuture != null, "injectorFuture != null");
        try {
            // Blocks while holding this object's monitor, so other synchronized calls on this
            // bootstrapper wait until the injector is built.
            return injectorFuture.get();
        } catch (InterruptedException e) {
            // Restore the interrupted status
            Thread.currentThread().interrupt();
            // Both kinds of failure surface as IllegalStateException; an ExecutionException wraps
            // whatever the provider or the initial callback threw.
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            throw new IllegalStateException(e);
        }

    }

    public synchronized void whenReady(final InjectorCallback callback) {
        Preconditions2.checkNotNull(callback, "callback parameter can't be null.");
        Preconditions2.checkState(injectorFuture != null, "injectorFuture != null");
        // The callback runs on the executor thread, not the caller's, and its getInjector call
        // waits if creation is still in progress.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Injector injector = getInjector();
                callback.onInjectorReady(injector);
            }
        });
    }

    public synchronized void initializeAsync(final Provider<Injector> injectorProvider, final InjectorCallback injectorCallback) {

        Preconditions2.checkNotNull(injectorProvider, "injectorProvider parameter can't be null.");
        Preconditions2.checkNotNull(injectorCallback, "injectorCallback parameter can't be null.");
        // A second call fails here, so a bootstrapper builds at most one injector.
        Preconditions2.checkState(injectorFuture == null, "injectorFuture == null");

        injectorFuture = executor.submit(new Callable<Injector>() {
            @Override
            public Injector call() throws Exception {
                return createInjector();
            }

            public Injector createInjector() {
                try {
                    long start = System.currentTimeMillis();
                    Log.i("mdmagent", "[InjectorBootstrapper][initializeInjectorAsync]$[run] - begin " + start);
                    // The provider builds the injector on the executor thread, and the elapsed
                    // time in milliseconds is logged around the call.
                    Injector injector = injectorProvider.get();
                    long elapsed = System.currentTimeMillis() - start;
                    Log.i("mdmagent", "[InjectorBootstrapper][initializeInjectorAsync]$[run] - end " + elapsed);
                    // The initial callback runs before the future completes, so it has finished
                    // before getInjector returns to any waiter.
                    injectorCallback.onInjectorReady(injector);
                    return injector;
                } catch (Exception e) {
                    // Any failure, including one thrown by the callback, fails the future, and
                    // getInjector then rethrows it wrapped again.
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}

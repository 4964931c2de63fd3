/*
 * Keeps one ApplicationStateWrapper in a static field shared by the whole process, guarded by
 * STATE_LOCK. The first onCreate fills it through the subclass's createStateWrapper. The static
 * accessors reach the application and injector through that state, and each one first runs
 * assertState, which fails through Checks.checkArgument while the state is null. Lifecycle
 * callbacks are forwarded to the wrapper, and rollbackAndRestart runs rollback and termination on
 * a new thread before ending the process.
 */
package net.quaritor.mobicontrol;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.startup.InjectorCallback;
import net.quaritor.mobicontrol.util.Checks;

/**
 * Base class for every application in which we want to provide functionality of inject some data into any part of the application by the "super
 * global" way.
 */
public abstract class BaseApplication extends Application {
    /**
     * Milliseconds, used as the Thread.sleep unit, that rollbackAndRestart waits after onTerminate
     * and before System.exit.
     */
    private static final int PRE_TERMINATE_PROCESS_TIMEOUT = 2000;
    /**
     * Null until the first onCreate, and never reset afterwards.
     */
    private static ApplicationStateWrapper state;
    private static final Object STATE_LOCK = new Object();

    /**
     * @deprecated Use injection, pulling from the injector, {@link android.content.ContextWrapper#getBaseContext()} or {@link
     * BaseApplication#getState()} and {@link ApplicationStateWrapper#getApplication()} instead
     */
    @Deprecated
    public static Context getContext() {
        assertState();
        return getState().getApplication();
    }

    public static Injector getInjector() {
        assertState();
        return getState().getInjector();
    }

    public static void getInjectorAsync(InjectorCallback injectorCallback) {
        assertState();
        Checks.checkNotNull(injectorCallback, "injectorCallback parameter can't be null.");
        getState().getInjectorAsync(injectorCallback);
    }


    public static boolean hasInjector() {
        assertState();
        return getState().hasInjector();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("soti", String.format("[%s][onCreate] - begin", getClass()));
        // The lock plus the null check make sure the wrapper is built and its onCreate runs at
        // most once per process, even if onCreate is called again.
        synchronized (STATE_LOCK) {
            if (state == null) {
                Log.d("soti", String.format("[%s][onCreate] - initializing application...", getClass()));
                state = createStateWrapper();

                // This call runs inside the lock, so any getState caller blocks until
                // state.onCreate returns.
                state.onCreate();
            }
        }
        Log.d("soti", String.format("[%s][onCreate] - end", getClass()));
    }

    /**
     * Called at most once, under STATE_LOCK. It must return a wrapper with its bootstrapper,
     * injector provider and strict-mode configurator already supplied.
     */
    protected abstract ApplicationStateWrapper createStateWrapper();

    /* package */
    static ApplicationStateWrapper getState() {
        // The read happens under the same lock as the write in onCreate, so callers see the stored
        // wrapper. It returns null before the first onCreate.
        synchronized (STATE_LOCK) {
            return state;
        }
    }

    @Override
    public void onTerminate() {
        Log.d("soti", String.format("[%s][onTerminate] - terminating app...", getClass()));
        super.onTerminate();

        getState().onTerminate();

        Log.d("soti", String.format("[%s][onTerminate] - terminating app - done", getClass()));

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        getState().onConfigurationChanged(newConfig);
    }

    /**
     * Returns at once, because the rollback, the termination waits and the sleep all run on a new
     * thread. The process exits with status 0 whether or not the sleep completes.
     */
    public static void rollbackAndRestart() {
        final Thread terminateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getState().onRollback();
                    getState().onTerminate();
                    Thread.sleep(PRE_TERMINATE_PROCESS_TIMEOUT);
                } catch (InterruptedException e) {
                    Log.e("soti", String.format("[%s] [rollbackAndRestart] - graceful termination failed!", getClass()), e);

                    // The interrupt flag is restored after the log entry. The thread still goes on
                    // to System.exit.
                    Thread.currentThread()
                            .interrupt();
                }
                Log.i("soti", String.format("[%s] [rollbackAndRestart] - terminating process now...", getClass()));
                System.exit(0);
            }
        });
        terminateThread.start();
    }

    private static void assertState() {
        Checks.checkArgument(getState() != null, "application state can't be null");
    }
}

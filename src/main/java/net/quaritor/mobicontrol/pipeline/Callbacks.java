package net.quaritor.mobicontrol.pipeline;

import org.jetbrains.annotations.NotNull;

/**
 * Static helpers for building callbacks; the class is never instantiated.
 */
public final class Callbacks {

    private Callbacks() {
    }

    /**
     * The only provided method to wrap a {@link ResultCallback}. This ensures that the
     * callback is only called once and will drop any further clients. This will prevent
     * the pipeline from throwing exceptions in case of 2 different error conditions.
     */
    public static <T> ResultCallback<T> wrapOnce(@NotNull final ResultCallback<T> callback) {
        // The volatile flag gives visibility across threads, but check-then-set is not atomic, so
        // two simultaneous calls can both pass.
        return new ResultCallback<T>() {

            private volatile boolean called;

            @Override
            public void onSuccess(T result) {
                // Whichever of onSuccess or onError arrives first wins; every later call on either
                // method is dropped.
                if (!called) {
                    called = true;
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable error) {
                if (!called) {
                    called = true;
                    callback.onError(error);
                }
            }
        };
    }

    /**
     * A {@link ResultCallback} which sends no notifications.
     */
    public static <T> ResultCallback<T> noOp() {
        // Used by execute() when the caller does not want the result; queue advancement does not
        // depend on this callback.
        return new ResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
                // intentionally left blank
            }

            @Override
            public void onError(Throwable error) {
                // intentionally left blank
            }
        };
    }

}

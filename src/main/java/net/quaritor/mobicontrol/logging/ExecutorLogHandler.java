/*
 * Moves logging for another handler onto an Executor. log hands the call to the executor, where
 * the base class checks the level held here. It then calls this class's level methods, which go
 * straight to the delegate's methods and so skip the delegate's own level check. setLevel and
 * applyContext keep this level equal to the delegate's.
 */
package net.quaritor.mobicontrol.logging;

import java.util.Map;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

class ExecutorLogHandler extends LogHandler {

    private final LogHandler delegate;
    private final Executor executor;

    ExecutorLogHandler(@NotNull LogHandler delegate, @NotNull Executor executor) {
        super(delegate.getLevel());

        this.delegate = delegate;
        this.executor = executor;
    }

    @Override
    public void log(final LogLevel level, final Object message, final Throwable throwable) {
        // The arguments are captured, so a lazily formatted message is turned into text only when
        // the executor runs, after log has returned.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ExecutorLogHandler.super.log(level, message, throwable);
            }
        });
    }

    @Override
    void applyContext(@NotNull Map<String, Object> map) {
        delegate.applyContext(map);
        // The level check runs here (log forwards straight to the delegate's writers), so take the level the
        // context gave the delegate.
        super.setLevel(delegate.getLevel());
    }

    @Override
    protected void setLevel(LogLevel level) {
        delegate.setLevel(level);
        super.setLevel(level);
    }

    @Override
    protected void debug(Object message) {
        delegate.debug(message);
    }

    @Override
    protected void info(Object message) {
        delegate.info(message);
    }

    @Override
    protected void warning(Object message) {
        delegate.warning(message);
    }

    @Override
    protected void error(Object message, Throwable throwable) {
        delegate.error(message, throwable);
    }

    @Override
    protected void fatal(Object message, Throwable throwable) {
        delegate.fatal(message, throwable);
    }
}

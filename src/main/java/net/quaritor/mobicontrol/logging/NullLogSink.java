/*
 * Passes LogLevel.DEBUG to LogHandler and overrides applyContext and each level method with empty
 * bodies, so any message or context reaching it is dropped.
 */
package net.quaritor.mobicontrol.logging;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * No-op log sink.
 */
class NullLogSink extends LogHandler {
    public NullLogSink() {
        super(LogLevel.DEBUG);
    }

    @Override
    void applyContext(@NotNull final Map<String, Object> context) {
    }

    @Override
    protected void debug(final Object message) {
    }

    @Override
    protected void info(final Object message) {
    }

    @Override
    protected void warning(final Object message) {
    }

    @Override
    protected void error(final Object message, final Throwable error) {
    }

    @Override
    protected void fatal(final Object message, final Throwable error) {
    }
}

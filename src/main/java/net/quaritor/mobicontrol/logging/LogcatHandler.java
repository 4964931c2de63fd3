package net.quaritor.mobicontrol.logging;

import android.util.Log;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Sends each log level to the matching Android Log call under a fixed tag, with text built by the
 * given LogFormatter. applyContext ignores the map, so context settings do not change this
 * handler's level.
 */
class LogcatHandler extends LogHandler {
    private final String tag;
    private final LogFormatter formatter;


    public LogcatHandler(LogLevel level, LogFormatter formatter, String tag) {
        super(level);

        this.tag = tag;
        this.formatter = formatter;
    }

    @Override
    void applyContext(@NotNull Map<String, Object> map) {
    }

    @Override
    protected void debug(Object message) {
        Log.d(tag, formatter.format(LogLevel.DEBUG, message, null));
    }

    @Override
    protected void info(Object message) {
        Log.i(tag, formatter.format(LogLevel.INFO, message, null));
    }

    @Override
    protected void warning(Object message) {
        Log.w(tag, formatter.format(LogLevel.WARNING, message, null));
    }

    @Override
    protected void error(Object message, Throwable throwable) {
        Log.e(tag, formatter.format(LogLevel.ERROR, message, throwable));
    }

    @Override
    protected void fatal(Object message, Throwable throwable) {
        // Fatal goes to Log.wtf with the raw message text and the throwable passed separately,
        // without the formatter's thread and level fields.
        Log.wtf(tag, message.toString(), throwable);
    }
}

/*
 * Base for log destinations. log filters each message by level and routes it to the abstract
 * method for that level, which subclasses implement. applyContext lets a handler take settings
 * from a map.
 */
package net.quaritor.mobicontrol.logging;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

abstract class LogHandler {
    /**
     * Volatile so a level set on one thread is seen without locking by logging on another thread.
     */
    private volatile LogLevel level;


    public LogHandler(LogLevel level) {
        this.level = level;
    }

    public void log(LogLevel level, Object message, Throwable throwable) {
        // A message passes only when its numeric level is at least this handler's; an equal level
        // passes.
        if (level.getLevel() >= this.level.getLevel()) {
            switch (level) {
                case DEBUG:
                    debug(message);
                    break;
                case INFO:
                    info(message);
                    break;
                case WARNING:
                    warning(message);
                    break;
                case ERROR:
                    error(message, throwable);
                    break;
                case FATAL:
                    fatal(message, throwable);
                    break;
                default:
                    break;
            }
        }
    }

    protected LogLevel getLevel() {
        return level;
    }

    protected void setLevel(LogLevel level) {
        this.level = level;
    }

    protected abstract void debug(Object message);

    protected abstract void error(Object message, Throwable throwable);

    abstract void applyContext(@NotNull Map<String, Object> map);

    protected abstract void info(Object message);

    protected abstract void fatal(Object message, Throwable throwable);

    protected abstract void warning(Object message);
}

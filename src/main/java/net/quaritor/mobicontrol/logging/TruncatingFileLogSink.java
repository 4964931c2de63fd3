package net.quaritor.mobicontrol.logging;

import android.util.Log;

import java.io.IOException;
import java.util.Map;

import net.quaritor.mobicontrol.util.FileUtils2;

import org.jetbrains.annotations.NotNull;

/**
 * Writer that logs to a file and once the log file gets too big it truncates it to <code>minSize</code>
 * bytes by deleting content starting from the beginning of the file. Truncation occurs opportunistically
 * whenever a message is written to the file after size has been checked to determine the current size.
 * Size check is based on the number of characters actually written to the file, so if the file is deleted
 * from the outside, the log keeps on logging.
 */
class TruncatingFileLogSink extends FileLogHandler {

    /**
     * Sizes are in characters written through this sink, not bytes on disk. The file is truncated
     * once it passes 800000 and cut back to the last 200000 bytes. The check only happens after a
     * write, so the file can briefly exceed the maximum.
     */
    public static final int DEFAULT_MIN_SIZE = 200000;

    public static final int DEFAULT_MAX_SIZE = 800000;

    /**
     * Debug messages check the size only on every 101st call, because the counter has to exceed
     * 100. This keeps frequent debug output cheap.
     */
    public static final int MAX_WRITES_BEFORE_CHECK = 100;

    public static final String TAG = TruncatingFileLogSink.class.getName();

    private int minSize = DEFAULT_MIN_SIZE;

    private int maxSize = DEFAULT_MAX_SIZE;

    private int writeCount;

    /**
     * Constructor.
     *
     * @param level    log level of this sink
     * @param filePath the path to file to be used for logging
     * @param fmt      the formatter formatting log messages
     */
    public TruncatingFileLogSink(final LogLevel level,
                                 final String filePath,
                                 final LogFormatter fmt) {
        super(level, filePath, fmt);
    }

    /**
     * Supported context properties:
     *
     * <ul>
     *     <li>max-size - int - size at which file should be truncated</li>
     *     <li>min-size - int - size to which file should be truncated</li>
     *     <li>log-level - LogLevel - maximum verbosity of messages being logged</li>
     * </ul>
     *
     * Unrecognized properties are silently ignored.
     *
     * @param context properties setup used to configure this log handler
     */
    @Override
    void applyContext(@NotNull final Map<String, Object> context) {
        // Values that are not Integers are ignored. Nothing requires min-size to be smaller than
        // max-size.
        final Object size = context.get("max-size");
        if (size instanceof Integer) {
            this.maxSize = ((Integer) size).intValue();
        }

        final Object minSize = context.get("min-size");
        if (minSize instanceof Integer) {
            this.minSize = ((Integer) minSize).intValue();
        }

        final Object level = context.get("log-level");
        if (level instanceof LogLevel) {
            setLevel((LogLevel) level);
        }
    }

    @Override
    protected LoggingWriter createWriter(String filePath) throws IOException {
        final LoggingWriter writer = super.createWriter(filePath);
        // The counting wrapper is what checkSize reads. A writer created any other way would fail
        // the cast in checkSize.
        return new CountingWriter(writer);
    }

    @Override
    protected void debug(Object message) {
        super.debug(message);
        writeCount++;
        if (writeCount > MAX_WRITES_BEFORE_CHECK) {
            writeCount = 0;
            checkSize();
        }
    }

    @Override
    protected void info(Object message) {
        super.info(message);
        // Every non-debug level checks the size after each message.
        checkSize();
    }

    @Override
    protected void warning(Object message) {
        super.warning(message);
        checkSize();
    }

    @Override
    protected void error(Object message, Throwable error) {
        super.error(message, error);
        checkSize();
    }

    @Override
    protected void fatal(Object message, Throwable error) {
        super.fatal(message, error);
        checkSize();
    }

    private void checkSize() {
        // Flushes before reading the count so the count reflects what has reached the file.
        flush();
        final CountingWriter writer = (CountingWriter) getWriter();

        if (writer.getCharsWritten() > maxSize) {
            truncate();
        }
    }

    /**
     * The steps must run in this order. The file is closed before its head is cut away and
     * reopened afterwards, which gives a new CountingWriter whose count starts again at zero. If
     * the truncation fails, the sink is left closed.
     */
    private void truncate() {
        try {
            flush();
            close();
            FileUtils2.keepLastBytes(getFilePath(), minSize);
            open();
        } catch (IOException e) {
            Log.e(TAG, "Log file " + getFilePath() + "truncation failed.");
        }
    }
}

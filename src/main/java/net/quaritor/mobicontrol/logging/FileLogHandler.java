/*
 * Base for handlers that append formatted log lines to a file. open must be called before any log
 * call. It creates the writer through createWriter, which subclasses can override, and each level
 * method fails its state check while the writer is null. Debug and info lines are only written,
 * while warning, error and fatal lines are also flushed so they reach the file at once.
 */
package net.quaritor.mobicontrol.logging;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import net.quaritor.mobicontrol.util.Preconditions2;

import org.jetbrains.annotations.NotNull;

abstract class FileLogHandler extends LogHandler {
    public static final String WRITER_NULL_MESSAGE = "writer instance can't be null";
    private final LogFormatter formatter;
    private LoggingWriter writer;

    private final String filePath;

    protected FileLogHandler(@NotNull LogLevel level, @NotNull String filePath, @NotNull LogFormatter formatter) {
        super(level);

        this.formatter = formatter;
        this.filePath = filePath;
    }

    void open() throws IOException {
        writer = createWriter(filePath);
    }

    protected void close() {
        writer.close();
    }

    protected void flush() {
        writer.flush();
    }

    protected String getFilePath() {
        return filePath;
    }

    protected LoggingWriter getWriter() {
        return writer;
    }

    protected LoggingWriter createWriter(String filePath) throws IOException {
        // The true flag opens the file in append mode, so earlier content is kept. The
        // BufferedWriter holds text until it is flushed or closed.
        BufferedWriter fileWriter = new BufferedWriter(new FileWriter(filePath, true));
        return new LoggingWriter(fileWriter);
    }

    @Override
    protected void debug(Object message) {
        Preconditions2.checkState(writer != null, WRITER_NULL_MESSAGE);

        writeLine(formatter.format(LogLevel.DEBUG, message, null));
    }

    @Override
    protected void info(Object message) {
        Preconditions2.checkState(writer != null, WRITER_NULL_MESSAGE);

        writeLine(formatter.format(LogLevel.INFO, message, null));
    }

    @Override
    protected void warning(Object message) {
        Preconditions2.checkState(writer != null, WRITER_NULL_MESSAGE);

        writeLine(formatter.format(LogLevel.WARNING, message, null));

        flush();
    }

    @Override
    protected void error(Object message, Throwable throwable) {
        Preconditions2.checkState(writer != null, WRITER_NULL_MESSAGE);

        writeLine(formatter.format(LogLevel.ERROR, message, throwable));

        flush();
    }

    @Override
    protected void fatal(Object message, Throwable throwable) {
        Preconditions2.checkState(writer != null, WRITER_NULL_MESSAGE);

        writeLine(formatter.format(LogLevel.FATAL, message, throwable));

        flush();
    }

    /**
     * Synchronized so lines written from different threads are not interleaved within one write.
     */
    private synchronized void writeLine(String message) {
        writer.write(message.toCharArray(), 0, message.length());
    }
}

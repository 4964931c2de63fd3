/*
 * Forwards close, flush and the character-array write to a wrapped Writer and reports failures to
 * Android's log under TAG. java.io.Writer routes its other write overloads into write(char[], int,
 * int), so those calls also end here and do not throw.
 */
package net.quaritor.mobicontrol.logging;

import android.util.Log;

import java.io.IOException;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;

/**
 * Writer that logs and swallows errors of the underlying writer instead of throwing them.
 */
class LoggingWriter extends Writer {

    public static final String TAG = LoggingWriter.class.getName();

    private final Writer writer;

    public LoggingWriter(@NotNull Writer writer) {
        this.writer = writer;
    }

    @Override
    public void close() {
        try {
            writer.close();
        } catch (IOException e) {
            Log.e(TAG, "[close] - Attempt to close underlying writer failed.", e);
        }
    }

    @Override
    public void flush() {
        try {
            writer.flush();
        } catch (IOException e) {
            Log.e(TAG, "[flush] - Attempt to flush underlying writer failed.", e);
        }
    }

    @Override
    public void write(char[] buffer, int offset, int length) {
        try {
            writer.write(buffer, offset, length);
        } catch (IOException e) {
            // Nothing is returned or thrown, so callers cannot tell a failed write from a
            // successful one.
            Log.e(TAG, "[write] - Attempt to write to underlying writer failed.", e);
        }
    }
}

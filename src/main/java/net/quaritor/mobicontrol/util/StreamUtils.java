package net.quaritor.mobicontrol.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public final class StreamUtils {

    private static final int BUFFER_SIZE = 8192;
    private static final String DEFAULT_CHARSET = "UTF-8";

    private StreamUtils() {
    }

    /**
     * Null is ignored and close errors are swallowed, so this never throws an IOException.
     */
    public static void closeQuietly(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }

    /**
     * Neither stream is closed. The output is flushed at the end, and the return value is the
     * number of bytes copied.
     */
    public static long copy(final InputStream in, final OutputStream out) throws IOException {
        final byte[] buffer = new byte[BUFFER_SIZE];
        long total = 0;
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
            total += count;
        }
        out.flush();
        return total;
    }

    public static void copyFile(final File source, final File destination) throws IOException {
        final InputStream in = new FileInputStream(source);
        OutputStream out = null;
        try {
            // The output is opened inside try, so the input still gets closed when the destination
            // cannot be opened. out then stays null, and closeQuietly skips it.
            out = new FileOutputStream(destination);
            copy(in, out);
        } finally {
            closeQuietly(in);
            // Close errors are swallowed; copy has already flushed the data before this point.
            closeQuietly(out);
        }
    }

    public static void copyFileByPath(final String source, final String destination) throws IOException {
        copyFile(new File(source), new File(destination));
    }

    /**
     * Copies the stream, read as UTF-8, into the writer.
     */
    public static void copyToWriter(final InputStream in, final Writer writer) throws IOException {
        // The reader is not closed, so the input stays open. The writer is flushed but not closed.
        final Reader reader = new InputStreamReader(in, DEFAULT_CHARSET);
        final char[] buffer = new char[BUFFER_SIZE];
        int count;
        while ((count = reader.read(buffer)) != -1) {
            writer.write(buffer, 0, count);
        }
        writer.flush();
    }

    public static String readString(final InputStream in, final String charsetName) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole stream is held in memory.
        copy(in, out);
        // A null charset means UTF-8.
        return out.toString(charsetName == null ? DEFAULT_CHARSET : charsetName);
    }

    /**
     * The stream's text (UTF-8) split at the separator.
     */
    public static String[] readSplit(final InputStream in, final String separator) throws IOException {
        // The stream is not closed.
        return StringUtils.split(readString(in, DEFAULT_CHARSET), separator);
    }
}

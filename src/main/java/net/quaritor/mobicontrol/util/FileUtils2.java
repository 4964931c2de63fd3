package net.quaritor.mobicontrol.util;

import android.content.res.Resources;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Locale;

public final class FileUtils2 {

    private static final char SEPARATOR = '/';
    private static final String TEMP_SUFFIX = ".tmp";
    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};
    private static final int SIZE_STEP = 1024;

    private FileUtils2() {
    }

    public static String withTrailingSeparator(final String path) {
        // A null or empty path becomes the root "/".
        if (path == null || path.length() == 0) {
            return String.valueOf(SEPARATOR);
        }
        // A path that already ends in '/' is left unchanged, so repeated calls add only one
        // separator.
        return path.charAt(path.length() - 1) == SEPARATOR ? path : path + SEPARATOR;
    }

    public static String normalizeSlashes(final String path) {
        return path.replace('\\', SEPARATOR);
    }

    public static boolean isDirectoryPath(final String path) {
        return new File(path).isDirectory();
    }

    public static boolean deleteIfExists(final String path) {
        final File file = new File(path);
        // Returns false both when the file is missing and when the delete fails.
        return file.exists() && file.delete();
    }

    /**
     * The name of the temporary file that holds the partial content of the given file.
     */
    public static String tempFileName(final String path) {
        return path + TEMP_SUFFIX;
    }

    /**
     * The extension of the file name without its dot; empty when it has none.
     */
    public static String getExtension(final String path) {
        if (path == null) {
            return "";
        }
        final int dot = path.lastIndexOf('.');
        // Either kind of separator counts. A dot before the last separator belongs to a directory,
        // so "a.b/c" has no extension, and "c." gives empty.
        final int separator = Math.max(path.lastIndexOf(SEPARATOR), path.lastIndexOf('\\'));
        return dot > separator ? path.substring(dot + 1) : "";
    }

    public static String formatSize(final Resources resources, final long bytes) {
        double size = bytes;
        int unit = 0;
        // Divides by 1024 until the size is below 1024 or the unit is TB. For example, 1536 gives
        // "1.5 KB". Sizes under 1024 print as whole bytes.
        while (size >= SIZE_STEP && unit < SIZE_UNITS.length - 1) {
            size /= SIZE_STEP;
            unit++;
        }
        // The resources' locale decides the decimal separator.
        final Locale locale = resources.getConfiguration().locale;
        return unit == 0
                ? String.format(locale, "%d %s", bytes, SIZE_UNITS[unit])
                : String.format(locale, "%.1f %s", size, SIZE_UNITS[unit]);
    }

    /**
     * Cuts the head off the file so that only its last maxBytes bytes remain.
     */
    public static void keepLastBytes(final String path, final long maxBytes) throws IOException {
        final RandomAccessFile file = new RandomAccessFile(path, "rw");
        try {
            final long length = file.length();
            if (length <= maxBytes) {
                return;
            }
            final byte[] buffer = new byte[8192];
            // Copies the tail to the front in chunks. writePos always trails readPos by length -
            // maxBytes, so no unread byte is overwritten. For example, with 10000 bytes and
            // maxBytes 3000, bytes from 7000 are written at 0.
            long readPos = length - maxBytes;
            long writePos = 0;
            while (readPos < length) {
                file.seek(readPos);
                final int count = file.read(buffer, 0, (int) Math.min(buffer.length, length - readPos));
                if (count <= 0) {
                    break;
                }
                file.seek(writePos);
                file.write(buffer, 0, count);
                readPos += count;
                writePos += count;
            }
            // Truncating removes the old bytes after the copied tail. If a read stops early, the
            // file ends where writing ended.
            file.setLength(writePos);
        } finally {
            file.close();
        }
    }

    /**
     * The charset name the UTF-16 byte order mark of the stream gives, else UTF-8. The stream is
     * closed.
     */
    public static String detectEncoding(final InputStream stream) throws IOException {
        // At most two bytes are read. Fewer than two bytes give -1, and then UTF-8. The stream is
        // closed here, so the mark is never consumed by a caller.
        final InputStream in = new BufferedInputStream(stream);
        try {
            final int b0 = in.read();
            final int b1 = in.read();
            if (b0 == 0xFF && b1 == 0xFE) {
                return "UTF-16LE";
            }
            if (b0 == 0xFE && b1 == 0xFF) {
                return "UTF-16BE";
            }
            return "UTF-8";
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }

    public static String detectFileEncoding(final String path) throws IOException {
        // The stream opened here is closed by detectEncoding.
        return detectEncoding(new FileInputStream(path));
    }
}

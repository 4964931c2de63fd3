package net.quaritor.mobicontrol.download;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Download implementation.
 * <p/>
 * Class responsible for orchestration of the download process. Depending on implementation it fetches a data
 * from specific URI location.
 */
public abstract class Downloader implements Download {
    /**
     * Progress values are reported in units of this size, so 2048 bytes reports as 2.
     */
    private static final int KB_SIZE = 1024;
    /**
     * Each read asks for at most 512 KB, so 524288 bytes.
     */
    private static final int BUFFER_SIZE = 512 * KB_SIZE;

    /**
     * Listeners are notified in the order they were added, on the thread that raises the event.
     */
    private final Collection<DownloadListener> listeners = new ArrayList<>(1);
    /**
     * Set by cancel(), possibly from another thread, and checked before each read.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    private final URI uri;

    protected Downloader(URI uri) {
        this.uri = uri;
    }

    protected URI getUri() {
        return uri;
    }

    /**
     * Starts downloading operation.
     *
     * @param location local location where resources will be downloaded.
     * @throws DownloadException if any exception occur on fetching or storing.
     */
    @Override
    public void download(File location) throws DownloadException {
        // Listeners see INIT, then the fetch events, then END; on failure they see DOWNLOAD_ERROR
        // instead of END and the exception is rethrown unchanged.
        try {
            notifyListeners(DownloadEvent.INIT);
            fetch(location);
            notifyListeners(DownloadEvent.END);
        } catch (DownloadException exception) {
            notifyListeners(DownloadEvent.DOWNLOAD_ERROR);
            throw exception;
        }
    }

    /**
     * Fetches and saves data.
     *
     * @param location local location for store resource to the file system.
     * @throws DownloadException if any exception occur.
     */
    protected abstract void fetch(File location) throws DownloadException;

    /**
     * Saves data from the Url connection to a file.
     *
     * @param connection instance of the url connection.
     * @param location   the location where to save the data.
     * @throws IOException if any i/o exception occur.
     */
    protected void saveTo(HttpURLConnection connection, File location) throws IOException {
        BufferedOutputStream bufferedOutputStream = null;
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;

        // getContentLength returns -1 when the server sends no length; that case reads until end
        // of stream.
        final int length = connection.getContentLength();
        final int lengthKb;

        // With an unknown length the reported total is fixed at 1024, so progress values are
        // capped at 1024.
        if (length == -1) {
            lengthKb = KB_SIZE;
        } else {
            // Integer division rounds down, so a 1500-byte body reports a total of 1.
            lengthKb = (length / KB_SIZE);
        }
        notifyListeners(DownloadEvent.DOWNLOAD_START, lengthKb);
        try {
            int bytesRedCount = 0;
            int totalBytesRed = 0;
            byte[] buffer = new byte[BUFFER_SIZE];
            inputStream = connection.getInputStream();
            fileOutputStream = new FileOutputStream(location);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            // The loop stops on cancel, on end of stream (read returned -1), or once the declared
            // length has been read.
            while (!isCancelled() && shouldContinue(length, bytesRedCount, totalBytesRed)) {
                // Never asks for more than the bytes still declared, so a longer body is cut at
                // the declared length.
                final int nextPartSize = nextChunkSize(length, totalBytesRed);
                bytesRedCount = inputStream.read(buffer, 0, nextPartSize);
                // A read of zero bytes writes nothing and the loop tries again.
                if (bytesRedCount > 0) {
                    totalBytesRed = writeChunk(bufferedOutputStream, lengthKb, buffer, bytesRedCount, totalBytesRed);
                }
            }
            // Also sent after a cancel, because the loop simply exits without marking how it
            // ended. The file is complete on disk before listeners hear of the end.
            bufferedOutputStream.flush();
            notifyListeners(DownloadEvent.DOWNLOAD_END);
        } finally {
            // Streams and the connection are closed even if a read or write throws.
            closeQuietly(connection, inputStream, fileOutputStream, bufferedOutputStream);
        }
    }

    @Override
    public void cancel() {
        // Listeners hear about the cancel before the flag is set; an ongoing read completes before
        // the loop checks the flag.
        notifyListeners(DownloadEvent.DOWNLOAD_CANCELED);
        cancelled.getAndSet(true);
    }

    @Override
    public void addListener(final DownloadListener listener) {
        listeners.add(listener);
    }

    protected void notifyListeners(final DownloadEvent type, final Object... data) {
        for (DownloadListener listener : listeners) {
            listener.notify(type, data);
        }
    }

    private boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * Progress is reported before the chunk is written and is capped at lengthKb. Example: 3000
     * bytes of a 2048-byte total gives 2, not 2.
     */
    private int writeChunk(BufferedOutputStream bufferedOutputStream, int lengthKb, byte[] buffer, int bytesRedCount, int previousReadByte) throws IOException {
        int totalBytesRed = previousReadByte;
        totalBytesRed += bytesRedCount;
        final int sizeInKb = totalBytesRed / KB_SIZE;
        notifyListeners(DownloadEvent.DOWNLOAD_PROGRESS, (sizeInKb > lengthKb) ? lengthKb : sizeInKb);
        bufferedOutputStream.write(buffer, 0, bytesRedCount);
        return totalBytesRed;
    }

    /**
     * Close failures are not suppressed, so an IOException here can mask one thrown earlier in
     * saveTo.
     */
    private static void closeQuietly(HttpURLConnection connection, InputStream inputStream, OutputStream fileOutputStream, FilterOutputStream bufferedOutputStream) throws IOException {
        if (inputStream != null) {
            inputStream.close();
        }
        // Closing the buffered stream flushes buffered bytes to the file before the file stream
        // closes.
        if (bufferedOutputStream != null) {
            bufferedOutputStream.close();
        }
        if (fileOutputStream != null) {
            fileOutputStream.close();
        }
        connection.disconnect();
    }

    /**
     * Example: length 600000 with 524288 already read asks for 75712; an unknown length always
     * asks for the full buffer.
     */
    private static int nextChunkSize(int totalLength, int totalBytesRed) {
        return (totalLength == -1) ? BUFFER_SIZE : ((totalBytesRed + BUFFER_SIZE > totalLength) ? (totalLength - totalBytesRed) : BUFFER_SIZE);
    }

    /**
     * Runs once before the first read with bytesRedCount 0, so a declared length of 0 skips
     * reading.
     */
    private static boolean shouldContinue(int length, int bytesRedCount, int totalBytesRed) {
        return bytesRedCount != -1 && (totalBytesRed < length || length == -1);
    }
}

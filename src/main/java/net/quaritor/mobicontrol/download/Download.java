package net.quaritor.mobicontrol.download;

import java.io.File;

/**
 * Interface for resource download.
 */
public interface Download {

    /**
     * Start download a resources from remote location.
     *
     * @param location local location where resources will be downloaded.
     * @throws DownloadException occurs if network or file to disk error occur.
     */
    void download(File location) throws DownloadException;

    /**
     * Cancels download execution.
     */
    void cancel();

    /**
     * Adds download listener.
     *
     * @param listener listener object
     */
    void addListener(final DownloadListener listener);

}

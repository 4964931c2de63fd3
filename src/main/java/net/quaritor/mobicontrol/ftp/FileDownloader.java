package net.quaritor.mobicontrol.ftp;

/**
 * Fetches a remote file given by URL into a local file.
 */
public interface FileDownloader {

    /**
     * @return true when the whole file was stored at localPath.
     */
    boolean download(String url, String localPath);
}

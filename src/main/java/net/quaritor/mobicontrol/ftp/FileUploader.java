package net.quaritor.mobicontrol.ftp;

/**
 * Sends a local file to the management server's file store.
 */
public interface FileUploader {

    /**
     * @param localPath  the file to send
     * @param remoteName the name the file gets on the server
     * @return true when the whole file was sent
     */
    boolean upload(String localPath, String remoteName);
}

/*
 * Tracks one queued download. It copies the content id, name and size from the item at
 * construction and holds a status and byte count that change as the download proceeds.
 */
package net.quaritor.mobicontrol.contentmgmt;

public class DownloadEntry {

    /**
     * 8192 bytes; ContentInfo.getActualSize subtracts one chunk when a temporary file already
     * holds the full size.
     */
    private static final long CHUNK_SIZE = 1024L * 8;

    private final long contentId;
    private final String friendlyName;

    private DownloadStatus status;
    /**
     * Starts at 0 and changes only through setBytesDownloaded.
     */
    private long bytesDownloaded;
    private long fileSize;

    private final boolean wifiOnly;

    public DownloadEntry(ContentInfo item, DownloadStatus status, boolean wifiOnly) {
        this.wifiOnly = wifiOnly;

        contentId = item.getContentId();
        fileSize = item.getFileSize();
        friendlyName = item.getFriendlyName();

        this.status = status;
    }

    public long getContentId() {
        return contentId;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * Replaces the size copied from ContentInfo.getFileSize at construction.
     */
    public void setFileSize(long declaredSize) {
        fileSize = declaredSize;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

    public void setBytesDownloaded(long bytesDownloaded) {
        this.bytesDownloaded = bytesDownloaded;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    public static long getChunkSize() {
        return CHUNK_SIZE;
    }
}

/*
 * Keeps one shared map of download entries keyed by file id and version. Every method is
 * synchronized on the queue, so enqueue, lookup, removal, counting and clearing never interleave.
 */
package net.quaritor.mobicontrol.contentmgmt;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Singleton;

import net.quaritor.mobicontrol.bf.collect.FluentList;
import net.quaritor.mobicontrol.util.functional.function.Transformer;

@Singleton
public class DownloadQueue {

    private static String makeKey(int contentId, int version) {
        // Joins the two numbers with a dot: file id 12 and version 3 give "12.3".
        return String.valueOf(contentId) + "." + version;
    }

    private final Map<String, DownloadEntry> entries;

    public DownloadQueue() {
        entries = new HashMap<String, DownloadEntry>();
    }

    public synchronized void enqueue(final ContentInfo item, boolean wifiOnly) {
        final String key = makeKey(item.getFileId(), item.getFileVersion());
        // Enqueueing under an existing key replaces the old entry, which resets its status to
        // Queued and its byte count to 0.
        entries.put(key, new DownloadEntry(item, DownloadStatus.Queued, wifiOnly));
    }

    public synchronized DownloadEntry findEntry(int fileId, int version) {
        final String key = makeKey(fileId, version);
        return entries.get(key);
    }

    public synchronized void remove(ContentInfo item) {
        final String key = makeKey(item.getFileId(), item.getFileVersion());
        entries.remove(key);
    }

    public synchronized int count() {
        // Counts only entries whose status is Queued. NotDownloaded, Downloading and Downloaded
        // entries stay in the map but are not counted.
        return FluentList.fromCollection(entries.values())
                .filter(new Transformer<Boolean, DownloadEntry>() {
                    @Override
                    public Boolean transform(DownloadEntry entry) {
                        return isQueued(entry);
                    }

                    private Boolean isQueued(DownloadEntry entry) {
                        return entry.getStatus() == DownloadStatus.Queued;
                    }
                })
                .toUnmodifiableList().size();
    }

    public synchronized void clear() {
        entries.clear();
    }
}

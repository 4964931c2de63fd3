/*
 * Moves content items to the user and onto the download queue. openFile copies a stored item into
 * the download directory, gives it the source file's extension and opens it in a viewer through
 * the context field. requestDownload and enqueueAll put items into the shared DownloadQueue and
 * check free space against their summed sizes. They then either remove the new entries or send one
 * ContentInfoMessage listing copies of the items. setContext replaces the context used for the
 * viewer and for toasts.
 */
package net.quaritor.mobicontrol.contentmgmt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quaritor.comm.ContentInfoMessage;
import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.deviceinfo2.StorageInfo;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.storage.FileSystem;
import net.quaritor.mobicontrol.util.FilePermission;
import net.quaritor.mobicontrol.util.FileUtils2;
import net.quaritor.mobicontrol.util.StreamUtils;
import net.quaritor.mobicontrol.bf.collect.FluentList;

import org.jetbrains.annotations.NotNull;

public class ContentDownloader {

    Context context;

    private final ContentManagementStorage store;
    private final DownloadQueue queue;
    private final ControllableMessageQueue messenger;
    private final FileSystem filePermissions;
    private final DeviceEnvironment directories;
    private final StorageInfo storageMonitor;

    @Inject
    public ContentDownloader(final Context context, final ContentManagementStorage store,
                             final DownloadQueue queue, final ControllableMessageQueue messenger,
                             final FileSystem filePermissions, final DeviceEnvironment directories,
                             final StorageInfo storageMonitor) {
        this.context = context;

        this.store = store;
        this.queue = queue;
        this.messenger = messenger;
        this.filePermissions = filePermissions;
        this.directories = directories;
        this.storageMonitor = storageMonitor;
    }

    public void openFile(@NotNull final ContentInfo item) throws IOException {
        // Items with a recorded size of zero go through the store's createFileIfMissing before
        // item.getFile() is copied.
        if (item.getFileSize() == 0L) {
            store.createFileIfMissing(item);
        }

        File outputFile = new File(directories.getDownloadDirectory(), item.getFile().getName());
        StreamUtils.copyFile(item.getFile(), outputFile);
        filePermissions.grantPermissions(outputFile, FilePermission.RWU_RWG_RWO);

        final String fileExtension = FileUtils2.getExtension(item.getSourceFile());
        // If renameTo fails, the copy without the extension is opened, but the MIME type is still
        // taken from the extension.
        File newFile = new File(outputFile.getAbsolutePath() + "." + fileExtension);
        if (!outputFile.renameTo(newFile)) {
            newFile = outputFile;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.fromFile(newFile);
        String lowerCase = fileExtension.toLowerCase();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(lowerCase);
        // Only an empty lookup for flv, in any letter case, gets a fixed type; any other unknown
        // extension passes an empty or null type to setDataAndType.
        if (TextUtils.isEmpty(mimeType) && "flv".equalsIgnoreCase(fileExtension)) {
            mimeType = "video/x-flv";
        }

        intent.setDataAndType(data, mimeType);
        context.startActivity(intent);

        // Deletion waits for process exit, so the viewer can still read the file after this method
        // returns.
        newFile.deleteOnExit();
    }

    public boolean requestDownload(@NotNull final ContentInfo item, boolean wifiOnly) throws IOException {
        DownloadEntry entry = queue.findEntry(item.getFileId(), item.getFileVersion());

        // An existing entry in any state other than NotDownloaded makes the call return false
        // without enqueueing anything.
        if (entry == null || entry.getStatus() == DownloadStatus.NotDownloaded) {
            return enqueueAll(Arrays.asList(item), wifiOnly);
        }

        return false;
    }

    private boolean hasSpaceFor(List<ContentInfo> items) {
        TotalSizeCollector size = new TotalSizeCollector();
        FluentList.fromCollection(items).each(size);

        // Free space must strictly exceed the sum: items of 300 and 200 bytes with 500 bytes free
        // are refused, since 500 > 500 is false.
        return storageMonitor.getFreeSpace(directories.getContentMgmtPath()) > size.getTotalSize();
    }

    public boolean enqueueAll(List<ContentInfo> items, boolean wifiOnly) throws IOException {
        List<ContentInfo> result = new ArrayList<ContentInfo>(items.size());

        for (ContentInfo item : items) {
            // Entries go in before the space check; enqueue replaces any entry with the same file
            // id and version.
            queue.enqueue(item, wifiOnly);
            result.add(item.copy());
        }

        boolean accepted;

        if (!hasSpaceFor(items)) {
            for (ContentInfo item : items) {
                // Removal is by file id and version, so an entry that existed under the same key
                // before this call is gone too.
                queue.remove(item);
            }

            accepted = false;
        } else {
            ContentInfoMessage message = BaseApplication.getInjector().getInstance(ContentInfoMessage.class);
            // A new message has no more-items flag, so it is the complete (last) one of its set.
            message.setItems(result);

            messenger.send(message);

            accepted = true;
        }

        return accepted;
    }

    /**
     * The toast is posted on the given activity's UI thread but built from the context field, not
     * from the activity.
     */
    public void showToast(Activity activity, final int messageId) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void setContext(final Context context) {
        this.context = context;
    }

}

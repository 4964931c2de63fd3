/*
 * Connects content records in ContentManagementStorage with the DownloadQueue of cached files, and
 * posts message-bus topics when read or download state changes. Lookups pass straight to storage.
 * Removal and old-version cleanup handle each item the same way: delete its files, drop its queue
 * entry, then persist the not-downloaded state. Availability is decided from the date windows of
 * every version with the same file id, compared by calendar day against the injected clock. The
 * selected flag on a record acts as the downloaded marker, since old versions are found by it and
 * cleared through it.
 */
package net.quaritor.mobicontrol.contentmgmt;

import com.google.common.base.Optional;

import java.util.List;

import javax.inject.Inject;

import net.quaritor.mobicontrol.bf.collect.FluentList;
import net.quaritor.mobicontrol.util.functional.function.Predicate2;
import net.quaritor.mobicontrol.util.functional.function.Transformer;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.schedule.Clock;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages interaction between content info (database records) and cached content files
 */
public class ContentFileManager {

    private final ContentManagementStorage repository;
    private final DownloadQueue fileCache;
    /**
     * Supplies the current time for the date-window checks; the inner predicate classes read it
     * each time they evaluate an item.
     */
    final Clock scheduler;
    private final MessageBus eventBus;

    @Inject
    public ContentFileManager(@NotNull ContentManagementStorage repository, @NotNull DownloadQueue fileCache,
                              @NotNull Clock scheduler, @NotNull MessageBus eventBus){
        this.repository = repository;
        this.fileCache = fileCache;
        this.scheduler = scheduler;
        this.eventBus = eventBus;
    }

    /**
     * Marks content as read and broadcasts that the number of unread items changed.
     */

    public void markRead(@NotNull ContentInfo content){
        repository.setReadStatus(content.getContentId(), true);
        // Posted after the read flag is stored, so the status is already persisted when the topic
        // goes out.
        eventBus.sendMessage("net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED");
    }

    /**
     * Returns content info with specified database id
     */
    @Nullable
    public ContentInfo findById(long id){
        return repository.getById(id);
    }

    /**
     * Returns content info with specified file id and version
     */
    @Nullable
    public ContentInfo findByIdAndVersion(int id, int version){
        return repository.getByFileIdAndVersion(id, version);
    }

    /**
     * Returns true if a cached entry exists for the file
     */
    public boolean isCached(@NotNull ContentInfo content){
        return fileCache.findEntry(content.getFileId(), content.getFileVersion()) != null;
    }

    /**
     * Returns true if content is on demand, or is neither the current nor an upcoming version
     */
    public boolean isAvailable(@NotNull ContentInfo content){
        // On-demand items return true without a storage lookup; all others trigger isSuperseded,
        // which queries every version of the file.
        return content.isOnDemand() ||
            !content.isOnDemand() && !isSuperseded(content);
    }

    /**
     * Removes the content's files and marks it as not downloaded
     */
    public void remove(@NotNull ContentInfo content){
        // Files go first, then the queue entry, then the database flag, so the record is marked
        // not downloaded only once the earlier steps have returned.
        repository.deleteItemFiles(content);
        fileCache.remove(content);
        repository.markNotDownloaded(content);
    }

    /**
     * True when an older version of the item's file is downloaded on the device.
     */
    public boolean canDeleteOldVersions(@NotNull final ContentInfo content) {
        return !listOldDownloadedVersions(content).isEmpty();
    }

    /**
     * Deletes the files of the older downloaded versions of the item's file and marks them not
     * downloaded.
     */
    public void deleteOldVersions(@NotNull final ContentInfo content) {
        // Each older downloaded version is cleaned up like remove, except the not-downloaded state
        // is saved by clearing selected and calling updateDownloadStatus.
        for (final ContentInfo oldVersion : listOldDownloadedVersions(content)) {
            repository.deleteItemFiles(oldVersion);
            fileCache.remove(oldVersion);
            oldVersion.setSelected(false);
            repository.updateDownloadStatus(oldVersion);
        }
        // Sent once after the loop, even when no old versions were found;
        // ContentLibraryStatusListener answers this topic by refreshing its list view.
        eventBus.sendMessage("net.quaritor.mobicontrol.CONTENT_UPDATE_INFO");
    }

    private List<ContentInfo> listOldDownloadedVersions(final ContentInfo content) {
        return FluentList.fromCollection(repository.listVersions(content.getFileId())).filter(new Transformer<Boolean, ContentInfo>() {
            @Override
            public Boolean transform(ContentInfo arg) {
                // Keeps versions of the same file id that are strictly lower and still selected;
                // given version 5 with versions 3 (selected), 4 (not selected) and 5, only version
                // 3 is returned.
                return arg.getFileVersion() < content.getFileVersion() && arg.isSelected();
            }
        }).toList();
    }

    /**
     * Returns true when the item is the version valid today, or when it appears among the versions
     * that filterActive keeps; otherwise false.
     */
    private boolean isSuperseded(ContentInfo result) {

        List<ContentInfo> files = repository.listVersions(result.getFileId());
        Boolean isCurrent = false;
        Optional<ContentInfo> current = findCurrent(files);

        if(current.isPresent()){
            // Matches on both file id and version, so a different version that is valid today
            // leaves isCurrent false.
            isCurrent = current.get().getFileId() == result.getFileId() && current.get().getFileVersion() == result.getFileVersion();
        }

        // When the item is not current, the result depends on whether its id and version appear in
        // the filterActive set; when it is current, true is returned directly.
        return !isCurrent ? filterActive(files).any(new Transformer<Boolean, ContentInfo>() {
            @Override
            public Boolean transform(ContentInfo arg) {
                return sameFile(arg);
            }

            public Boolean sameFile(ContentInfo other){
                return result.getFileId() == other.getFileId() && result.getFileVersion() == other.getFileVersion();
            }
        }) : isCurrent;

    }

    private FluentList<ContentInfo> filterActive(List<ContentInfo> files) {
        return FluentList.fromCollection(files).filter(new Transformer<Boolean, ContentInfo>() {
            @Override
            public Boolean transform(ContentInfo arg) {
                return isUpcoming(arg);
            }

            public Boolean isUpcoming(ContentInfo item){
                boolean notAfter = item.hasNotAfter();
                boolean notBefore = item.hasNotBefore();
                // Both bounds and the clock are cut to midnight, so comparisons are by calendar
                // day and ignore time of day.
                DateMidnight dateTo = new DateTime(item.getNotAfter()).toDateMidnight();
                DateMidnight dateFrom = new DateTime(item.getNotBefore()).toDateMidnight();
                DateMidnight currentDate = new DateTime(scheduler.now()).toDateMidnight();

                // Keeps items that have not expired (end after today, or no end) and whose start
                // is after today or absent; with today 10 June, a 12–20 June window passes and an
                // 8–20 June window fails.
                return (!notAfter || dateTo.isAfter(currentDate)) && (!notBefore || dateFrom.isAfter(currentDate));
            }
        });
    }

    @NotNull
    private Optional<ContentInfo> findCurrent(List<ContentInfo> files) {
        // Takes the first match in the order listVersions returns, so if several versions are
        // valid today only that one counts as current; the result is absent when none match.
        return FluentList.fromCollection(files).findFirst(new Predicate2<ContentInfo>() {
            @Override
            public Boolean test(ContentInfo arg) {
                return isValidNow(arg);
            }
            public Boolean isValidNow(ContentInfo item){
                boolean notAfter = item.hasNotAfter();
                boolean notBefore = item.hasNotBefore();
                DateMidnight dateTo = new DateTime(item.getNotAfter()).toDateMidnight();
                DateMidnight dateFrom = new DateTime(item.getNotBefore()).toDateMidnight();
                DateMidnight currentDate = new DateTime(scheduler.now()).toDateMidnight();

                // Valid now means not expired and started on or before today, and an end equal to
                // today counts as expired; with today 10 June, a 10–11 June window is current and
                // 9–10 June is not.
                return (!notAfter || dateTo.isAfter(currentDate)) && (!notBefore || dateFrom.isBefore(currentDate) || dateFrom.isEqual(currentDate));
            }
        });
    }
}

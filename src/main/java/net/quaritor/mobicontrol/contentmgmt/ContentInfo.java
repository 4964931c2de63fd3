/*
 * Holds one content-management record, either a server file identified by file id and version or a
 * local folder, with its names, paths, validity window, tags and sizes. Static factories build
 * records from stored rows, from server ids, from local folders and as placeholders. Most fields
 * are fixed at construction, while folder, parent, reported time, file size, selection, path and
 * times can change later. Download progress is read from the file system on demand through the
 * file at filePath and its temporary sibling. copy and mergeWith return new records and leave this
 * one unchanged.
 */
package net.quaritor.mobicontrol.contentmgmt;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.quaritor.comm.ContentInfoSerializer;
import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.util.FileUtils2;
import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.mobicontrol.util.TimeUtils;

public final class ContentInfo {

    /**
     * One shared read-only empty list serves as the tag list for folders and placeholders.
     */
    private static final List<String> EMPTY_TAGS = Collections.emptyList();
    private static final long DAY_MS = 86400000L;
    /**
     * WEEK_MS is 604,800,000 ms, the look-ahead window used by isExpiringSoon.
     */
    private static final long WEEK_MS = 7 * DAY_MS;

    /**
     * Builds a record with a known contentId, taking times as stored: notBefore and notAfter are
     * used without conversion. The tag list is wrapped read-only here and again in the
     * constructor, so a null list fails with a NullPointerException.
     */
    public static ContentInfo fromRecord(long contentId, int fileId, int fileVersion, long modifiedTime,
                                            long updatedTime, String virtualPath, String friendlyName, String alternateName,
                                            String category, long notBefore, long notAfter, int priority, List<String> tags, int rating,
                                            String sourceFile, int index, long fileSize, String storageLocation, boolean available,
                                            boolean selected, boolean onDemand, String filePath, long declaredSize) {
        return new ContentInfo(
                contentId, fileId, fileVersion,
                modifiedTime, updatedTime, virtualPath, friendlyName, alternateName, category,
                notBefore, notAfter,
                priority, Collections.unmodifiableList(tags),  rating, sourceFile,
                index, fileSize, storageLocation, available, selected, onDemand, filePath, declaredSize);
    }

    /**
     * Builds a record that has no content id yet: contentId is -1 and filePath is empty. Unlike
     * fromRecord, notBefore and notAfter pass through TimeUtils.toUtcMillis before they are
     * stored.
     */
    public static ContentInfo fromIds(int fileId, int fileVersion, long modifiedTime,
                                         long updatedTime, String virtualPath, String friendlyName, String alternateName,
                                         String category, long notBefore, long notAfter, int priority, List<String> tags,
                                         int rating, String sourceFile, int index, long fileSize, String storageLocation,
                                         boolean available, boolean selected, boolean onDemand, long declaredSize) {
        return new ContentInfo(
                -1, fileId, fileVersion,
                modifiedTime, updatedTime, virtualPath, friendlyName, alternateName, category,
                TimeUtils.toUtcMillis(notBefore), TimeUtils.toUtcMillis(notAfter),
                priority, tags, rating, sourceFile,
                index, fileSize, storageLocation, available, selected, onDemand, "", declaredSize);
    }

    /**
     * A local folder gets zero ids, no tags and index -1; it is marked as a folder and carries the
     * id of its parent folder.
     */
    public static ContentInfo fromLocalFile(long parentId, String virtualPath, String filePath, String friendlyName) {
        ContentInfo item = new ContentInfo(0, 0, 0, 0, 0, virtualPath, friendlyName, "", "",
                0, 0,
                0, EMPTY_TAGS, 0, "",
                -1, 0, "", false,
                false, false, filePath, 0);

        item.setFolder(true);
        item.setParentId(parentId);

        return item;
    }

    /**
     * The virtualPath argument fills the friendlyName slot while virtualPath itself stays empty.
     * The record is flagged as a folder and has index -1.
     */
    public static ContentInfo newPlaceholder(int fileId, int version, String virtualPath) {
        ContentInfo item = new ContentInfo(
                0, fileId, version, 0, 0, "", virtualPath, "", "", 0, 0, 0,
                EMPTY_TAGS, 0, "", -1, 0, "", false, false, false, "", 0);

        item.setFolder(true);

        return item;
    }

    /**
     * reportedTime, folder and parentId are not constructor arguments: they start at 0 or false
     * and change only through their setters. copy carries none of the three, and mergeWith carries
     * only reportedTime.
     */
    private long reportedTime;
    private boolean folder;
    private long parentId;
    /**
     * contentId and parentId are the only fields left out of equals and hashCode, so two records
     * that differ only in these ids compare equal.
     */
    private final long contentId;
    private final int fileId;
    private final int fileVersion;
    private final int rating;
    private long modifiedTime;
    private long updatedTime;
    private final String virtualPath;
    private final String friendlyName;
    private final String alternateName;
    private final String category;
    private final long notBefore;
    private final long notAfter;
    private final int priority;
    private final List<String> tags;
    private final String sourceFile;
    private final int index;
    private long fileSize;
    private final String storageLocation;
    private final boolean available;
    private boolean selected;
    private final boolean onDemand;
    private String filePath;
    private final long declaredSize;

    ContentInfo(long contentId, int fileId, int fileVersion, long modifiedTime,
                long updatedTime, String virtualPath, String friendlyName, String alternateName, String category,
                long notBefore, long notAfter, int priority,
                List<String> tags, int rating, String sourceFile,
                int index, long fileSize, String storageLocation, boolean available,
                boolean selected, boolean onDemand, String filePath, long declaredSize) {
        this.contentId = contentId;
        this.fileId = fileId;
        this.fileVersion = fileVersion;
        this.modifiedTime = modifiedTime;
        this.updatedTime = updatedTime;
        this.virtualPath = virtualPath;
        this.friendlyName = friendlyName;
        this.alternateName = alternateName;
        this.category = category;
        this.notBefore = notBefore;
        this.notAfter = notAfter;
        this.priority = priority;
        // Every construction path wraps tags in a read-only view; a caller still holding the
        // original list can change what getTags returns.
        this.tags = Collections.unmodifiableList(tags);
        this.rating = rating;
        this.sourceFile = sourceFile;
        this.index = index;
        this.fileSize = fileSize;
        this.storageLocation = storageLocation;
        this.available = available;
        this.selected = selected;
        this.onDemand = onDemand;
        this.filePath = filePath;
        // folder is always false here; fromLocalFile and newPlaceholder set it afterwards.
        this.folder = false;
        this.declaredSize = declaredSize;
    }

    public long getContentId() {
        return contentId;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getSourceFile() {
        return sourceFile;
    }

    public int getFileId() {
        return fileId;
    }

    public int getFileVersion() {
        return fileVersion;
    }

    public int getIndex() {
        return index;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public String getAlternateName() {
        return alternateName;
    }

    public String getCategory() {
        return category;
    }

    public long getNotBefore() {
        return notBefore;
    }

    public long getNotAfter() {
        return notAfter;
    }

    public int getPriority() {
        return priority;
    }

    public String getStorageLocation() {
        return storageLocation;
    }

    public String getVirtualPath() {
        return virtualPath;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    /**
     * Writes this record with ContentInfoSerializer into a binary buffer and turns the bytes into
     * a string with StringUtils.encode. A failure in either step surfaces as IOException.
     */
    public String toSerializedString() throws IOException {
        BinaryBuffer buffer = new BinaryBuffer();
        ContentInfoSerializer.writeContentInfo(buffer, this);
        return StringUtils.encode(buffer.toByteArray());
    }

    public boolean isOnDemand() {
        return onDemand;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public List<String> getTags() {
        return tags;
    }

    public int getRating() {
        return rating;
    }

    public long getActualSize() {
        // File.length() gives 0 for an empty file and for a missing one alike, so both cases fall
        // through to the temporary file.
        long result = getFile().length();

        // While the download is in progress the data lives in a temporary file
        if (result == 0) {
            File incompleteFile = new File(FileUtils2.tempFileName(getFilePath()));
            result = incompleteFile.length();
            // A temporary file that already holds fileSize bytes is reported one chunk short,
            // floored at 0. With fileSize 20000 the result is 20000 - 8192 = 11808, and with
            // fileSize 5000 it is 0, so the temporary file alone never reports the full size.
            if (result == fileSize) {
                result = Math.max(0, fileSize - DownloadEntry.getChunkSize());
            }
        }

        return result;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public ContentInfo mergeWith(ContentInfo other) {
        // Ids, modified and updated times, storage location, availability and selection come from
        // this record. Descriptive fields, validity window, tags, sizes and the on-demand flag
        // come from other, and folder and parentId are not carried over.
        ContentInfo result = ContentInfo.fromRecord(contentId, fileId, fileVersion,
                getModifiedTime(), getUpdatedTime(),
                other.getVirtualPath(), other.getFriendlyName(), other.getAlternateName(), other.getCategory(),
                other.getNotBefore(), other.getNotAfter(),
                other.getPriority(), other.getTags(), other.getRating(), other.getSourceFile(),
                other.getIndex(), other.getFileSize(), getStorageLocation(), isAvailable(),
                isSelected(), other.isOnDemand(), other.getFilePath(), other.getDeclaredSize());

        result.setReportedTime(reportedTime);
        // This overwrites the path taken from other in the constructor, so the merged record keeps
        // this record's filePath and reportedTime.
        result.setFilePath(filePath);

        return result;
    }

    /**
     * The id of the folder record that holds this item.
     */
    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public void setReportedTime(long reportedTime) {
        this.reportedTime = reportedTime;
    }

    public long getReportedTime() {
        return reportedTime;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public boolean isFolder() {
        return folder;
    }

    public Date getUpdatedDate() {
        return new Date(updatedTime);
    }

    public File getFile() {
    	return new File(filePath);
    }

    public boolean isDownloadComplete() {
    	boolean result = true;

    	// An existing file counts as complete once getActualSize reaches fileSize, and a missing
    	// file only when fileSize is 0. For example, fileSize 1000 with a 600-byte file gives
    	// false.
    	if (getFile().exists()) {
    		if (getActualSize() < fileSize) {
    			result = false;
    		}
    	} else if (fileSize != 0) {
    		result = false;
    	}

    	return result;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
	}

    public void setUpdatedDate(Date date) {
        // Both timestamps receive the same value, so this method cannot set modifiedTime and
        // updatedTime apart.
        updatedTime = date.getTime();
        modifiedTime = date.getTime();
    }

    public boolean isUnavailable() {
        return !available;
    }

    public boolean isExpiringSoon() {
        long now = TimeUtils.nowMillis();
        // A notAfter of 0 means no end date. Otherwise the end only has to be less than a week
        // ahead, so an already expired item also counts. A notAfter two days in the past gives a
        // negative difference, which is below WEEK_MS.
        return notAfter > 0 && notAfter - now < WEEK_MS;
    }

    /**
     * The copy has declaredSize 0, and folder and reportedTime are left at their defaults, so it
     * is not equal() to the source.
     */
    public ContentInfo copy() {
        return new ContentInfo(contentId, fileId, fileVersion, modifiedTime, updatedTime, virtualPath, friendlyName,
                alternateName, category, notBefore, notAfter, priority, tags, rating, sourceFile, index, fileSize,
                storageLocation, available, selected, onDemand, filePath, 0);
    }

    public boolean isExpired() {
        // True once notAfter lies in the past; a notAfter of 0 never expires.
        return notAfter > 0 && notAfter - TimeUtils.nowMillis() < 0;
    }

    public long getDeclaredSize() {
        return declaredSize;
    }

    public boolean hasNotAfter() {
        return notAfter > 0;
    }

    public boolean hasNotBefore() {
        return notBefore > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContentInfo that = (ContentInfo) o;

        // Mutable fields such as selected, fileSize and reportedTime are part of the comparison,
        // so a record's equality and hash change whenever those setters run.
        if (declaredSize != that.declaredSize) return false;
        if (priority != that.priority) return false;
        if (selected != that.selected) return false;
        if (index != that.index) return false;
        if (updatedTime != that.updatedTime) return false;
        if (fileId != that.fileId) return false;
        if (modifiedTime != that.modifiedTime) return false;
        if (fileSize != that.fileSize) return false;
        if (fileVersion != that.fileVersion) return false;
        if (folder != that.folder) return false;
        if (rating != that.rating) return false;
        if (notAfter != that.notAfter) return false;
        if (notBefore != that.notBefore) return false;
        if (onDemand != that.onDemand) return false;
        if (reportedTime != that.reportedTime) return false;
        if (available != that.available) return false;
        if (alternateName != null ? !alternateName.equals(that.alternateName) : that.alternateName != null)
            return false;
        if (friendlyName != null ? !friendlyName.equals(that.friendlyName) : that.friendlyName != null)
            return false;
        if (tags != null ? !tags.equals(that.tags) : that.tags != null) return false;
        if (sourceFile != null ? !sourceFile.equals(that.sourceFile) : that.sourceFile != null) return false;
        if (filePath != null ? !filePath.equals(that.filePath) : that.filePath != null) return false;
        if (storageLocation != null ? !storageLocation.equals(that.storageLocation) : that.storageLocation != null)
            return false;
        if (virtualPath != null ? !virtualPath.equals(that.virtualPath) : that.virtualPath != null) return false;
        if (category != null ? !category.equals(that.category) : that.category != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the same fields as equals, folding each long into an int by XOR of its two halves,
        // so equal records get equal hashes.
        int result = (int) (reportedTime ^ (reportedTime >>> 32));
        result = 31 * result + (folder ? 1 : 0);
        result = 31 * result + fileId;
        result = 31 * result + fileVersion;
        result = 31 * result + index;
        result = 31 * result + (int) (modifiedTime ^ (modifiedTime >>> 32));
        result = 31 * result + (int) (updatedTime ^ (updatedTime >>> 32));
        result = 31 * result + (virtualPath != null ? virtualPath.hashCode() : 0);
        result = 31 * result + (friendlyName != null ? friendlyName.hashCode() : 0);
        result = 31 * result + (alternateName != null ? alternateName.hashCode() : 0);
        result = 31 * result + (category != null ? category.hashCode() : 0);
        result = 31 * result + (int) (notBefore ^ (notBefore >>> 32));
        result = 31 * result + (int) (notAfter ^ (notAfter >>> 32));
        result = 31 * result + priority;
        result = 31 * result + (tags != null ? tags.hashCode() : 0);
        result = 31 * result + rating;
        result = 31 * result + (sourceFile != null ? sourceFile.hashCode() : 0);
        result = 31 * result + (int) (declaredSize ^ (declaredSize >>> 32));
        result = 31 * result + (int) (fileSize ^ (fileSize >>> 32));
        result = 31 * result + (storageLocation != null ? storageLocation.hashCode() : 0);
        result = 31 * result + (available ? 1 : 0);
        result = 31 * result + (selected ? 1 : 0);
        result = 31 * result + (filePath != null ? filePath.hashCode() : 0);
        result = 31 * result + (onDemand ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // The formatter uses the default locale and time zone. notAfter and notBefore are passed
        // as Long millisecond values, so a 0 prints as the epoch instant instead of being left
        // out.
        DateFormat nowDateFormat = java.text.DateFormat.getDateTimeInstance(DateFormat.LONG,
                DateFormat.MEDIUM);

        return "ContentInfoItem" + "{" +
                "id="+ contentId +
                ", fileId="+ fileId +
                ", fileVersion="+ fileVersion +
                ", vPathToFile='"+ virtualPath + '\'' +
                ", friendlyName ='"+ friendlyName + '\''+
                ", sourceFile ='"+ sourceFile + '\''+
                ", fileSize="+ fileSize +
                ", onDemand="+ isOnDemand() +
                ", notAfter="+ nowDateFormat.format(this.getNotAfter()) +
                ", notBefore="+ nowDateFormat.format(this.getNotBefore()) +
                "}";
    }
}

/*
 * Encodes and decodes one content description in a fixed field order, with writeContentInfo and
 * readContentInfo as mirror images. Timestamps are converted between milliseconds and FILETIME at
 * this boundary, and strings and tags are written in sequence. The reader rebuilds a ContentInfo
 * from the decoded values. Both sides must keep the same sequence, since fields carry no names or
 * tags in the stream.
 */
package net.quaritor.comm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.contentmgmt.ContentInfo;
import net.quaritor.mobicontrol.util.TimeUtils;

public final class ContentInfoSerializer {

    /**
     * Bit 2 of the priority field; when it is set, the entry is marked extended on decode.
     */
    private static final int FLAG_EXTENDED = 0x00000004;

    private ContentInfoSerializer() {}

    public static void writeContentInfo(BinaryBuffer buffer, ContentInfo item) throws IOException {
        int fileId = item.getFileId();
        int fileVersion = item.getFileVersion();
        // The item's index is sent in the package id slot and is read back as the index.
        int packageId = item.getIndex();
        long fileSize = item.getActualSize();

        // convert dates from ticks to win32 filetime (100-nanosecond intervals that started January 1, 1601)
        long modifiedTime = TimeUtils.millisToFileTime(item.getModifiedTime());
        long updatedTime = TimeUtils.millisToFileTime(item.getUpdatedTime());

        String virtualPath = item.getVirtualPath();

        String shortName = item.getFriendlyName();
        String longName = item.getAlternateName();
        String fileType = item.getCategory();

        // convert dates from ticks to win32 filetime
        long lifeStartTime = TimeUtils.millisToFileTime(item.getNotBefore());
        long lifeEndTime = TimeUtils.millisToFileTime(item.getNotAfter());

        int priority = item.getPriority();

        String storageLocation = item.getStorageLocation();
        int rating = item.getRating();

        buffer.writeInt(fileId); /* $AR01 */
        buffer.writeInt(fileVersion); /* $AR02 */
        buffer.writeInt(packageId); /* $AR03 */
        buffer.writeLong(fileSize); /* $AR04 */
        buffer.writeLong(modifiedTime); /* $AR05 */
        buffer.writeLong(updatedTime); /* $AR06 */
        buffer.writeString(virtualPath); /* $AR07 */
        buffer.writeString(item.getSourceFile()); /* $AR08 */
        buffer.writeString(shortName); /* $AR09 */
        buffer.writeString(longName); /* $AR10 */
        buffer.writeString(fileType); /* $AR11 */
        buffer.writeLong(lifeStartTime); /* $AR12 */
        buffer.writeLong(lifeEndTime); /* $AR13 */
        buffer.writeInt(priority); /* $AR14 */
        buffer.writeString(storageLocation); /* $AR15 */
        // The writer always sends 0 here, so an item written by this class decodes with its file
        // group bit clear.
        buffer.writeInt(0); /* $AR16 file group id */
        List<String> tags = item.getTags();
        // A null tag list is sent as an empty one, so the reader always finds a count and gets
        // back an empty list rather than null.
        if (tags == null) {
            buffer.writeInt(0); /* $AR17 tags count */
        } else {
            buffer.writeInt(tags.size()); /* $AR17 tags count */
            for (String tag : tags) {
                buffer.writeString(tag); /* $AR17.1 tag */
            }
        }
        // Rating comes last, after the variable-length tag block, so the reader must consume every
        // tag before it.
        buffer.writeInt(rating);
    }

    public static ContentInfo readContentInfo(BinaryBuffer buffer) throws IOException {
        int fileId = buffer.readInt(); /* $AR01 */
        int fileVersion = buffer.readInt(); /* $AR02 */
        int index = buffer.readInt(); /* $AR03 */
        long fileSize = buffer.readLong(); /* $AR04 */

        // convert dates from win32 filetime to ticks
        long modifiedTime = TimeUtils.fileTimeToMillis(buffer.readLong()); /* $AR05 */
        long updatedTime = TimeUtils.fileTimeToMillis(buffer.readLong()); /* $AR06 */

        String virtualPath = buffer.readString(); /* $AR07 */
        String sourceFile = buffer.readString(); /* $AR08 */
        String friendlyName = buffer.readString(); /* $AR09 */
        String alternateName = buffer.readString(); /* $AR10 */
        String category = buffer.readString(); /* $AR11 */

        long notBefore = TimeUtils.fileTimeToMillis(buffer.readLong()); /* $AR12 */
        long notAfter = TimeUtils.fileTimeToMillis(buffer.readLong()); /* $AR13 */

        int priority = buffer.readInt(); /* $AR14 */

        String storageLocation = buffer.readString(); /* $AR15 */
        // Only bit 0 of this value is kept, as a boolean passed to ContentInfo: 3 gives true and 2
        // gives false.
        int fileGroupId = buffer.readInt(); /* $AR16 */

        List<String> tags = new ArrayList<String>();

        int tagsCount = buffer.readInt(); /* $AR17 */

        for (int i = 0; i < tagsCount; i++) {
            tags.add(buffer.readString()); /* $AR17.1 */
        }

        int rating = buffer.readInt(); /* $AR18 */
        // The extended flag rides in the priority value rather than in its own field. Priority 6
        // has bit 2 set (6 & 4 = 4), so extended is true, while priority 3 gives false. The full
        // priority is still passed on unchanged.
        boolean extended = (priority & FLAG_EXTENDED) == FLAG_EXTENDED;

        return ContentInfo.fromIds(fileId, fileVersion, modifiedTime, updatedTime, virtualPath, friendlyName, alternateName, category, notBefore,
            notAfter, priority, tags, rating, sourceFile, index, fileSize, storageLocation, (fileGroupId & 1) == 1, false, extended, TimeUtils.nowMillis());
    }
}

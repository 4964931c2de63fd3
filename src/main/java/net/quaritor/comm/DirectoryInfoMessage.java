/*
 * Message type 31 listing a folder on the device: a request type, a path, a timestamp and a
 * counted list of entries. Whether entries carry only names, or also attributes, size and times,
 * depends on isResponse(). readListing, readEntry and writeEntry all branch on it, so it must be
 * settled before a body is read or written. Paths from the wire are resolved to device paths
 * through DeviceEnvironment. setListing replaces the entries and marks the message as the last
 * directory reply.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.quaritor.FolderInfo;
import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.FileUtils2;
import net.quaritor.mobicontrol.util.PackedIntUtils;
import net.quaritor.mobicontrol.util.TimeUtils;

public class DirectoryInfoMessage extends BaseMsg {

	public static final int TYPE_QUERY_DIRECTORY = 0;
    public static final int TYPE_QUERY_DIRECTORY_LAST = 1;
    public static final int TYPE_QUERY_FILES = 2;

    private int type;
    private long timestamp;
    /**
     * Starts empty and holds the path as received; getPath2 returns the resolved form.
     */
    private String path = ""; //NON-NLS
   
    private final DeviceEnvironment pathResolver;
    private FolderInfo listing;


	@Inject
	public DirectoryInfoMessage(Logger logger, DeviceEnvironment pathResolver) {
		super(logger, 31);
		this.pathResolver = pathResolver;
        // An empty listing lets toString and writeBody run before any read.
        listing = new FolderInfo("");
	}

	@Override
	protected boolean readBody(BinaryBuffer buffer) throws IOException {
		type = buffer.readInt();
		path = buffer.readString();
		timestamp = buffer.readLong();		
		
        int count = buffer.readInt();
        // The count is read here and handed in, so readListing reads exactly that many entries; a
        // count of 0 gives an empty folder for the path.
        listing = readListing(count, buffer);

        return true;
	}
	
	public int getRequestType() { return type; }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("CommDirectoryInfo [%s] [%s]", path, typeName()));
        sb.append(listing.toString());

        return sb.toString();
    }

    private String typeName() {
        String name;
        switch (type) {
            case TYPE_QUERY_DIRECTORY: name = "QUERY_DIRECTORY"; break;
            case TYPE_QUERY_DIRECTORY_LAST: name = "QUERY_DIRECTORY_LAST"; break;
            case TYPE_QUERY_FILES: name = "QUERY_FILES"; break;
            // Unknown types print their number; for example, 7 gives "Type name is unknown [7]".
            default: name = String.format("Type name is unknown [%d]", type); break;
        }
        return name;
    }

	private void writeTimestamp(long date, BinaryBuffer buffer) throws IOException {
        long value = TimeUtils.millisToFileTime(date);
        // A 64-bit FILETIME goes out as two ints, low half first, which readTimestamp reverses.
        buffer.writeInt( PackedIntUtils.lowInt(value) );
        buffer.writeInt( PackedIntUtils.highInt(value) );
    }

    private void writeListing(BinaryBuffer buffer) throws IOException {
        List<FileInfo> files = listing.getFiles();
        buffer.writeInt(files.size());
        for (FileInfo fileInfo: files) {
            writeEntry(buffer, fileInfo);
        }
    }

    private long readTimestamp(BinaryBuffer buffer) throws IOException {
        int low = buffer.readInt();
        int high = buffer.readInt();
        /* convert win32 filetime to utc uint milliseconds */
        return TimeUtils.fileTimeToMillis( PackedIntUtils.pack(high, low) );
    }

    private FileInfo readEntry(BinaryBuffer buffer) throws IOException {
        String fileName = buffer.readString();

        FileInfo fileInfo;

        // Responses carry attributes, a size and two timestamps after the name; requests carry the
        // name only and get zeros for those fields.
        if (isResponse()) {
            int attributes = buffer.readInt();
            int sizeLow = buffer.readInt();
            long modifiedStamp = readTimestamp(buffer);
            long createdStamp = readTimestamp(buffer);
            // Entry names are joined to the resolved folder, giving each FileInfo an absolute
            // device path.
            fileInfo = new FileInfo(new File(pathResolver.resolve(path), fileName).getAbsolutePath(), attributes, sizeLow, modifiedStamp, createdStamp);
        } else {
            fileInfo = new FileInfo(new File(pathResolver.resolve(path), fileName).getAbsolutePath(), 0, 0, 0, 0);
        }

        return fileInfo;
    }

    private void writeEntry(BinaryBuffer buffer, FileInfo entry) throws IOException {
        buffer.writeString(entry.getName());
        if (isResponse()) {
            buffer.writeInt(entry.getAttributes());
            // Only the low 32 bits of the size go on the wire, matching the single int that
            // readEntry reads back.
            buffer.writeInt(PackedIntUtils.lowInt(entry.getSize()));
            writeTimestamp(entry.getModifiedTime(), buffer);
            writeTimestamp(entry.getCreatedTime(), buffer);
        }
    }

    private FolderInfo readListing(int count, BinaryBuffer buffer) throws IOException {
        FolderInfo folder = new FolderInfo(path); //NON-NLS
        for (int idx = 0; idx < count; idx++) {
            if (!isResponse()) {
                // In the request case each entry is just a name, joined to the resolved folder
                // path with a separator.
                String rootPath = FileUtils2.withTrailingSeparator(pathResolver.resolve(path));
                FileInfo fileInfo = FileInfo.fromPath(new File(rootPath, buffer.readString()).getPath());

                folder.addFile(fileInfo);
            } else {
                FileInfo entry = readEntry(buffer);

                folder.addFile(entry);
            }
        }
        return folder;
    }

    public String getPath2() {
        return pathResolver.resolve(path);
    }

    public void setListing(FolderInfo list) {
        listing = list;
        // A listing set here is sent as the last directory reply, whatever type was read earlier.
        type = TYPE_QUERY_DIRECTORY_LAST;
    }

    public List<FileInfo> getEntries() {
        return getListing().getFiles();
    }

    public FolderInfo getListing() {
        return listing;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

	@Override
	protected boolean writeBody(BinaryBuffer buffer) throws IOException {
        buffer.writeInt(type);
        buffer.writeString(path);
        // the timestamp is written with the buffer flag cleared, then the flag is restored
        boolean swapped = !buffer.isBigEndian();
        buffer.setBigEndian(true);
        buffer.writeLong(timestamp);
        buffer.setBigEndian(!swapped);

        // The listing is written after the byte order has been restored.
        writeListing(buffer);
		return true;
	}
}

/*
 * Serves a remote file-system protocol over a PocketSession: each public handler reads its
 * arguments from the session's request buffer, usually normalizes paths through SplitPath,
 * performs the file operation and answers with a numeric code (0 for success) and, for some
 * requests, a payload. Exceptions are turned into codes by getErrorCode, and most failures are
 * also logged. Transfers take two steps that share the currentPath field: onDownloadFile or
 * onUploadFile fixes the target, then onDownloadFileData or onUploadFileData moves the bytes, so a
 * setup call must come before its data calls. Request arguments are mostly read inside a lock on
 * the session, and the file work is mostly done outside it.
 */
package net.quaritor.mobicontrol.remotecontrol.filesystem;

import android.text.TextUtils;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.deviceinfo.VariableProcessor;
import net.quaritor.mobicontrol.deviceinfo2.StorageInfo;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.storage.FileSystem;
import net.quaritor.mobicontrol.util.StreamUtils;
import net.quaritor.mobicontrol.util.TimeUtils;
import net.quaritor.pocket.PocketSession;

public class FileSystemRemoteControlHandler {
    /**
     * Smallest chunk size accepted by onDownloadFile and onUploadFile; a smaller value is answered
     * with code 87.
     */
    private static final int MIN_BUFFER_SIZE = 1024;
    /**
     * Number of bytes that must remain in the request before onSetFileProperties reads the
     * optional timestamp, which is one 8-byte long.
     */
    private static final int MIN_TIME_ARG_COUNT = 8;

    private final Logger logger;
    private final StorageInfo freeSpaceProvider;
    private final FileSystem fileUtils;
    private final VariableProcessor pathEncoder;

    /**
     * Transfer target shared by the setup and data handlers. There is one value per handler
     * instance, so a new setup call replaces the target of any earlier transfer, even when that
     * setup is then rejected.
     */
    private String currentPath;

    /**
     * Injected dependencies: freeSpaceProvider measures room on a directory, fileUtils does
     * recursive copy and delete, and pathEncoder expands variables in onResolvePath.
     */
    @Inject
    public FileSystemRemoteControlHandler(Logger logger, StorageInfo freeSpaceProvider, FileSystem fileUtils, VariableProcessor pathEncoder) {
        this.logger = logger;
        this.freeSpaceProvider = freeSpaceProvider;
        this.fileUtils = fileUtils;
        this.pathEncoder = pathEncoder;
    }

    // Maps an exception to a Win32-style error code; -1 when there is no specific code.
    protected int getErrorCode(Exception e) {
        // FileNotFoundException and InterruptedIOException are matched before the fallback; any
        // other IOException, including the plain ones thrown in this class, gives -1. For example,
        // opening a missing file for reading gives 2, and a null exception also gives -1.
        int errorCode = -1;
        if (e == null) {
            return errorCode;
        }

        if (e instanceof SecurityException) {
            errorCode = 5;
        } else if (e instanceof IllegalArgumentException) {
            errorCode = 87;
        } else if (e instanceof FileNotFoundException) {
            errorCode = 2;
        } else if (e instanceof InterruptedIOException) {
            errorCode = 1223;
        } else {
            errorCode = -1;
        }

        return errorCode;
    }

    /**
     * The request holds a path and an optional flag byte; when the byte is absent the flag is
     * false. On failure the response carries the error code and no entries.
     */
    public void onListFiles(PocketSession session) throws IOException {
        BinaryBuffer buffer = session.getRequestBuffer();
        String path = SplitPath.normalizePath(buffer.readString());
        // Checking remaining() first avoids reading past the end when the client sends only the
        // path.
        boolean filesOnly = (buffer.remaining() > 0) && (buffer.nextByte() != 0);

        int errorCode = 0;
        BinaryBuffer response = new BinaryBuffer(false);
        try {
            serializeFileSystemObjects(listFiles(path, filesOnly), response);
        } catch (Exception e) {
            errorCode = getErrorCode(e);
            logger.error("[FileSystemRemoteControlHandler.onListFiles]", e);
        }
        session.respondWithCode(errorCode, response);
    }

    /**
     * Each item writes straight into the shared buffer. If one fails partway, the position goes
     * back to where that item began, so the next item is written over its partial bytes instead of
     * after them.
     */
    private void serializeFileSystemObjects(List<FileSystemObject> list, BinaryBuffer buffer) {
        int position = 0;
        for (FileSystemObject item : list) {
            try {
                position = buffer.position();
                item.writeTo(buffer);
            } catch (IOException e) {
                buffer.setPosition(position);
                logger.error("[FileSystemRemoteControlHandler.serializeFileSystemObjects]: failed to serialize item: " + item.toString() + ". Skipping...", e);
            }
        }
    }

    private List<FileSystemObject> listFiles(String path, boolean filesOnly) throws IOException {
        // The path is split into a parent directory and a last segment, and the segment is used as
        // a wildcard pattern to filter the parent's entries.
        SplitPath splitPath = SplitPath.fromPath(path);

        File parentFile = new File(splitPath.getParent());
        if (!parentFile.exists()) {
            // A plain IOException maps to -1 in getErrorCode, not to 2.
            throw new IOException("File not found. path = " + path);
        }

        File[] files = parentFile.listFiles(
                new WildcardFileFilter(splitPath.getName()).setDirectoriesOnly(filesOnly)
        );

        // If the parent exists but is not a directory, File.listFiles returns null, and the
        // resulting NullPointerException reaches the catch in onListFiles as -1.
        List<FileSystemObject> result = new ArrayList<FileSystemObject>(files.length);
        // Entries that cannot be opened are logged and left out, so the result can be shorter than
        // the directory listing.
        for (File file : files) {
            try {
                result.add(FileSystemObject.open(file));
            } catch (IOException e) {
                logger.error("[FileSystemRemoteControlHandler.listFiles]: failed to get information about file: '" + file.getPath() + "'. Skipping...", e);
            }
        }

        return result;
    }

    /**
     * The response holds the serialized properties of one path; on failure it carries only the
     * error code.
     */
    public void onGetFileProperties(PocketSession session) throws IOException {
        BinaryBuffer buffer = session.getRequestBuffer();
        String path = SplitPath.normalizePath(buffer.readString());

        BinaryBuffer response = new BinaryBuffer(false);
        int errorCode = 0;
        try {
            FileSystemObjectProperties fileProperties = FileSystemObjectProperties.fromPath(path);
            fileProperties.writeTo(response);
        } catch (Exception e) {
            errorCode = getErrorCode(e);
            logger.error("[FileSystemRemoteControlHandler.onGetFileProperties]", e);
        }
        session.respondWithCode(errorCode, response);
    }

    /**
     * The request buffer is reused as the response and carries one long: the free space on the
     * path's parent directory.
     */
    public void onGetFreeSpace(PocketSession session) throws IOException {
        BinaryBuffer buffer = session.getRequestBuffer();
        String path = SplitPath.normalizePath(buffer.readString());

        int errorCode = 0;
        // The path has already been read, so the buffer is reset to let the response hold only the
        // free-space value and not the request bytes.
        buffer.reset();
        try {
            SplitPath splitPath = SplitPath.fromPath(path);
            buffer.writeLong(freeSpaceProvider.getFreeSpace(splitPath.getParent()));
        } catch (Exception e) {
            errorCode = getErrorCode(e);
            logger.error("[FileSystemRemoteControlHandler.onGetFreeSpace]", e);
        }

        session.respondWithCode(errorCode, buffer);
    }

    public void onFileAttributes(PocketSession session) throws IOException {
        BinaryBuffer buffer = session.getRequestBuffer();
        String path = SplitPath.normalizePath(buffer.readString());
        // Two masks follow the path: bits to add and bits to clear. Clearing is applied last, so a
        // bit present in both masks ends up cleared.
        int setAttributes = buffer.readInt();
        int removeAttributes = buffer.readInt();
        int errorCode = 0;

        int resultAttributes = 0;
        try {
            FileSystemObject ob = FileSystemObject.open(path);
            // Worked example: current 0x20, set 0x01, remove 0x20 gives (0x21) & ~0x20 = 0x01.
            resultAttributes = (ob.computeAttributes() | setAttributes) & ~removeAttributes;
            // When nothing is left of a writable object, no update is attempted and 0 is returned
            // as the attributes.
            if (resultAttributes != 0 || (ob.computeAttributes() & FileSystemObject.READ_ONLY) != 0) {
                // After a successful update the attributes are read again, so the reply reports
                // what the object now has, which can differ from the requested mask. A failed
                // update becomes an IOException and so code -1.
                if (ob.updateReadOnly(resultAttributes)) {
                    resultAttributes = ob.computeAttributes();
                } else {
                    throw new IOException("Failed to set object attributes");
                }
            }
        } catch (Exception e) {
            errorCode = getErrorCode(e);
            logger.error("[FileSystemRemoteControlHandler.onFileAttributes]", e);
        }

        // A 4-byte value is always returned. It is 0 when the object could not be opened, and the
        // computed mask when the update failed.
        buffer.reset();
        buffer.writeInt(resultAttributes);
        session.respondWithCode(errorCode, buffer);
    }

    /**
     * Answers 0 only for an existing directory: an existing non-directory gives 267 and a missing
     * path gives 3. There is no payload, and exceptions here are not logged.
     */
    public void onFileExists(PocketSession session) throws IOException {
        String path = SplitPath.normalizePath(session.getRequestBuffer().readString());
        int errorCode = 0;
        try {
            File file = new File(path);
            if (file.exists()) {
                if (!file.isDirectory()) {
                    errorCode = 267;
                }
            } else {
                errorCode = 3;
            }
        } catch (Exception e) {
            errorCode = getErrorCode(e);
        }
        session.respondCode(errorCode);
    }

    public void onGetSupportedFeatures(PocketSession session) throws IOException {
        // Constant code 50 with no payload; the request is not read.
        session.respondCode(50);
    }

    /**
     * The request holds the source path, the destination path and an optional overwrite byte that
     * defaults to false. The copy itself runs outside the session lock.
     */
    public void onCopyFile(PocketSession session) throws IOException {
        String srcPath, dstPath;
        boolean isOverwrite;
        synchronized (session) {
            BinaryBuffer buffer = session.getRequestBuffer();
            srcPath = SplitPath.normalizePath(buffer.readString());
            dstPath = SplitPath.normalizePath(buffer.readString());
            isOverwrite = (buffer.remaining() > 0) && (buffer.nextByte() != 0);
        }
        session.respondCode(copy(new File(srcPath), new File(dstPath), isOverwrite));
    }

    private int copy(File src, File dst, boolean isOverwrite) {
        // Only a code of 0 from validation lets the copy start, so the reply carries the first
        // failure found.
        int errorCode = validateCopyMoveOperations(src, dst, isOverwrite);
        if (errorCode == 0) {
            try {
                fileUtils.copyRecursive(src, dst);
            } catch (Exception e) {
                errorCode = getErrorCode(e);
                logger.error("[FileSystemRemoteControlHandler.copy]", e);
            }
        }
        return errorCode;
    }

    private int validateCopyMoveOperations(File src, File dst, boolean isOverwrite) {
        // Checks run in a fixed order: source missing gives 2, source unreadable gives 5, and an
        // existing destination without overwrite gives 183. An exception such as SecurityException
        // from these checks gives 5.
        int errorCode = 0;
        try {
            if (src.exists()) {
                if (src.canRead()) {
                    if (dst.exists() && !isOverwrite) {
                        errorCode = 183;
                        logger.warningFormat("[FileSystemRemoteControlHandler.validateCopyMoveOperations]: ERROR_ALREADY_EXISTS, src = %s, dst = %s", src.getPath(), dst.getPath());
                    }
                } else {
                    errorCode = 5;
                    logger.warningFormat("[FileSystemRemoteControlHandler.validateCopyMoveOperations]: ERROR_ACCESS_DENIED, src = %s", src.getPath());
                }
            } else {
                logger.warningFormat("[FileSystemRemoteControlHandler.validateCopyMoveOperations]: ERROR_FILE_NOT_FOUND, src = %s", src.getPath());
                errorCode = 2;
            }

        } catch (Exception e) {
            errorCode = getErrorCode(e);
            logger.error("[FileSystemRemoteControlHandler.validateCopyMoveOperations]", e);
        }
        return errorCode;
    }

    /**
     * Uses the same request layout as onCopyFile.
     */
    public void onMoveFile(PocketSession session) throws IOException {
        String srcPath, dstPath;
        boolean isOverwrite;
        synchronized (session) {
            BinaryBuffer buffer = session.getRequestBuffer();
            srcPath = SplitPath.normalizePath(buffer.readString());
            dstPath = SplitPath.normalizePath(buffer.readString());
            isOverwrite = (buffer.remaining() > 0) && (buffer.nextByte() != 0);
        }
        session.respondCode(move(new File(srcPath), new File(dstPath), isOverwrite));
    }

    private int move(File src, File dst, boolean isOverwrite) {
        // A move is a full copy followed by deleting the source, so the source stays untouched
        // whenever the copy or its validation fails.
        int errorCode = copy(src, dst, isOverwrite);
        if (errorCode == 0) {
            try {
                // Directories need deleteRecursive because File.delete removes only empty ones.
                if (src.isDirectory()) {
                    fileUtils.deleteRecursive(src);
                } else if (src.exists()) {
                    src.delete();
                }
            } catch (Exception e) {
                errorCode = getErrorCode(e);
                logger.error("[FileSystemRemoteControlHandler.move]", e);
            }
        }
        return errorCode;
    }

    public void onRenameFile(PocketSession session) throws IOException {
        // Renaming goes through the same copy-then-delete path as a move.
        onMoveFile(session);
    }

    public void onMakeDirectory(PocketSession session) throws IOException {
        String path;
        int errorCode = 0;
        synchronized (session) {
            path = SplitPath.normalizePath(session.getRequestBuffer().readString());
        }
        try {

            // Only the last path level is created. A missing or unwritable parent gives 5, and a
            // path with no parent makes getParentFile return null, whose NullPointerException
            // gives -1.
            File file = new File(path);
            if (file.exists()) {
                errorCode = 183;
            } else if (file.getParentFile().canWrite()) {
                if (!file.mkdir()) {
                    errorCode = -1;
                }
            } else {
                errorCode = 5;
            }
        } catch (Exception e) {
            errorCode = getErrorCode(e);
            logger.error("[FileSystemRemoteControlHandler.onMakeDirectory]", e);
        }

        session.respondCode(errorCode);
    }

    /**
     * Deletion is not recursive. Because onDeleteDirectory uses this same path, a non-empty
     * directory fails in File.delete and gets -1 or 5.
     */
    public void onDeleteFile(PocketSession session) throws IOException {
        String path;
        synchronized (session) {
            path = SplitPath.normalizePath(session.getRequestBuffer().readString());
        }
        int errorCode;
        try {
            errorCode = delete(new File(path));
        } catch (Exception e) {
            errorCode = getErrorCode(e);
            logger.error("[FileSystemRemoteControlHandler.onDeleteFile]", e);
        }

        session.respondCode(errorCode);
    }

    private int delete(File file) {
        int errorCode = 0;
        if (file.exists()) {
            // The delete is still attempted, because canWrite alone does not decide whether it
            // succeeds.
            if (!file.canWrite()) {
                // try anyway...
                logger.warning("[FileSystemRemoteControlHandler.delete] - file is not writable");
            }

            if (!file.delete()) {
                logger.errorFormat("[FileSystemRemoteControlHandler.delete] - could not delete the file: %s", file.getPath());
                // After a failure the code is chosen by writability: 5 when the file is not
                // writable, -1 otherwise. A missing file gives 2.
                errorCode = file.canWrite() ? -1 : 5;
            }
        } else {
            errorCode = 2;
        }
        return errorCode;
    }

    public void onDeleteDirectory(PocketSession session) throws IOException {
        onDeleteFile(session);
    }

    /**
     * Prepares a transfer to the device. The request holds the target path, the expected total
     * size maxSize and the chunk size bytesToWrite. currentPath is stored before any check, so the
     * later data calls use it even when this request is rejected.
     */
    public void onDownloadFile(PocketSession session) throws IOException {
        int maxSize, bytesToWrite;
        synchronized (session) {
            BinaryBuffer buffer = session.getRequestBuffer();
            currentPath = SplitPath.normalizePath(buffer.readString());
            maxSize = buffer.readInt();
            bytesToWrite = buffer.readInt();
        }

        int errorCode = 0;
        try {
            if (bytesToWrite < MIN_BUFFER_SIZE || TextUtils.isEmpty(currentPath)) {
                errorCode = 87;
            } else {
                File f = new File(currentPath);

                File parentDir = f.getParentFile();
                if (!parentDir.canWrite()) {
                    errorCode = 5;
                } else {
                    // Truncating an existing file lets the appends in onDownloadFileData start
                    // from an empty file. The free-space check below runs only for a newly created
                    // file.
                    if (f.exists()) {
                        // overwrite the existing file...
                        truncate(f, 0);
                    } else if (f.createNewFile()) {
                        SplitPath splitPath = SplitPath.fromPath(currentPath);

                        long freeSpace = freeSpaceProvider.getFreeSpace(splitPath.getParent());
                        // Example: maxSize 5000 with 4096 bytes free gives 112, and the empty file
                        // just created is removed again.
                        if (freeSpace < maxSize) {
                            errorCode = 112;
                            if (!f.delete()) {
                                logger.warningFormat("[FileSystemRemoteControlHandler.downloadFile] - couldn't delete empty file. path = %s", currentPath);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            errorCode = getErrorCode(e);
            logger.error("[FileSystemRemoteControlHandler.downloadFile]", e);
        }

        session.respondCode(errorCode);
    }

    /**
     * Opening a FileOutputStream without append already empties the file, and the channel truncate
     * then sets the requested size. Errors are only logged, so onDownloadFile still answers 0.
     */
    private void truncate(File file, int size) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            FileChannel outChan = fos.getChannel();
            outChan.truncate(size);
        } catch (IOException e) {
            logger.error("[FileSystemRemoteControlHandler.truncate]", e);
        } finally {
            StreamUtils.closeQuietly(fos);
        }
    }

    /**
     * The whole request body is raw file data. It is appended to currentPath, which is reopened in
     * append mode for each chunk, so chunks must arrive in order after onDownloadFile has prepared
     * the file.
     */
    public void onDownloadFileData(PocketSession session) throws IOException {
        synchronized (session) {
            int errorCode = 0;
            BinaryBuffer buffer = session.getRequestBuffer();

            FileOutputStream fos = null;
            try {
                if (TextUtils.isEmpty(currentPath)) {
                    errorCode = 87;
                } else {
                    fos = new FileOutputStream(currentPath, true);
                    // The buffer is written from offset 0 for size() bytes, independent of any
                    // read position.
                    fos.write(buffer.getData(), 0, buffer.size());
                }
            } catch (Exception e) {
                errorCode = getErrorCode(e);
                logger.error("[FileSystemRemoteControlHandler.downloadFileData]", e);
            } finally {
                StreamUtils.closeQuietly(fos);
            }

            session.respondCode(errorCode);
        }
    }

    /**
     * Prepares a transfer from the device. The request holds a path and a chunk size of at least
     * 1024; a missing path or one that is not a regular file gives 2, and an unreadable file gives
     * 5.
     */
    public void onUploadFile(PocketSession session) throws IOException {
        int bufferSize;
        synchronized (session) {
            BinaryBuffer request = session.getRequestBuffer();
            currentPath = SplitPath.normalizePath(request.readString());
            bufferSize = request.readInt();
        }

        int errorCode = 0;
        BinaryBuffer response = new BinaryBuffer();
        if (bufferSize < MIN_BUFFER_SIZE || TextUtils.isEmpty(currentPath)) {
            errorCode = 87;
        } else {
            try {
                File f = new File(currentPath);
                if (!f.exists() || !f.isFile()) {
                    errorCode = 2;
                } else if (!f.canRead()) {
                    errorCode = 5;
                } else {
                    FileSystemObject fso = FileSystemObject.open(f);

                    // The response is 32 bytes: the size narrowed to a 32-bit int, the attributes,
                    // two zero longs and the last-modified value.
                    response.writeInt((int) fso.getSize());
                    response.writeInt(fso.computeAttributes());
                    response.writeLong(0L);
                    response.writeLong(0L);
                    response.writeLong(fso.getLastModified());
                }
            } catch (Exception e) {
                errorCode = getErrorCode(e);
                logger.error("[FileSystemRemoteControlHandler.uploadFile]", e);
            }
        }
        session.respondWithCode(errorCode, response);
    }

    public void onUploadFileData(PocketSession session) throws IOException {
        // Each data request holds a byte offset and a byte count into the file named by
        // currentPath.
        int off, bytesToRead;

        synchronized (session) {
            BinaryBuffer request = session.getRequestBuffer();
            off = request.readInt();
            bytesToRead = request.readInt();
        }
        int errorCode = 0;
        BinaryBuffer response = new BinaryBuffer();
        FileInputStream fis = null;
        try {
            if (TextUtils.isEmpty(currentPath) || bytesToRead < 0) {
                errorCode = 87;
            } else {
                File file = new File(currentPath);
                // Example: a 3000-byte file with off 2048 and bytesToRead 1024 gives available 952
                // and length 952. An offset past the end gives available 0, and a negative offset
                // counts as 0.
                long available = Math.max(0L, file.length() - Math.max(off, 0));
                int length = (int) Math.min((long) bytesToRead, available);
                response.ensureCapacity(length);

                fis = new FileInputStream(file);
                // A short skip is only logged, and the read then continues from wherever the
                // stream stopped.
                if (fis.skip(off) != off) {
                    logger.errorFormat("[FileSystemRemoteControlHandler.uploadFileData]: failed to offset = %d bytes in file: %s", off, currentPath);
                }
                int numBytes = fis.read(response.getData(), 0, length);
                // A single read may return fewer bytes than requested, and there is no retry. The
                // limit follows the count actually read, and end of stream (-1) becomes an empty
                // reply.
                response.setLimit(numBytes < 0 ? 0 : numBytes);
            }
        } catch (Exception e) {
            errorCode = getErrorCode(e);
            logger.error("[FileSystemRemoteControlHandler.uploadFileData]", e);
        } finally {
            StreamUtils.closeQuietly(fis);
        }
        session.respondWithCode(errorCode, response);
    }

    /**
     * The request holds a path and a 64-bit time in file-time units, which setLastModified
     * converts to milliseconds.
     */
    public void onSetFileTime(PocketSession session) throws IOException {
        String path;
        long time;
        synchronized (session) {
            BinaryBuffer buffer = session.getRequestBuffer();
            path = SplitPath.normalizePath(buffer.readString());
            time = buffer.readLong();
        }
        int errorCode;
        try {
            errorCode = setLastModified(new File(path), time);
        } catch (Exception e) {
            errorCode = getErrorCode(e);
            logger.error("[FileSystemRemoteControlHandler.onSetFileTime]", e);
        }
        session.respondCode(errorCode);
    }

    private int setLastModified(File file, long time) {
        // A missing file gives 2 and an unwritable one gives 5. When File.setLastModified fails,
        // the failure is only logged and the reply is still 0.
        int errorCode = 0;
        if (file.exists()) {
            if (file.canWrite()) {
                if (!file.setLastModified(TimeUtils.fileTimeToMillis(time))) {
                    logger.warningFormat("[FileSystemRemoteControlHandler.setLastModified] - failed to set time for file: %s", file.getPath());
                }
            } else {
                errorCode = 5;
            }
        } else {
            errorCode = 2;
        }
        return errorCode;
    }


    /**
     * Empties a directory by deleting it recursively and creating it again. If the path is still
     * there after the delete, or mkdir fails, the reply is -1, and a missing path gives 2.
     */
    public void onEmptyDirectory(PocketSession session) throws IOException {
        String path;
        int errorCode = 0;
        synchronized (session) {
            path = SplitPath.normalizePath(session.getRequestBuffer().readString());
        }
        try {
            File f = new File(path);
            if (f.exists()) {
                fileUtils.deleteRecursive(f);
                if (!f.exists()) {
                    if (!f.mkdir()) {
                        errorCode = -1;
                    }
                } else {
                    errorCode = -1;
                }
            } else {
                errorCode = 2;
            }
        } catch (Exception e) {
            errorCode = getErrorCode(e);
            logger.error("[FileSystemRemoteControlHandler.onEmptyDirectory]", e);
        }

        session.respondCode(errorCode);
    }

    public void onSetFileProperties(PocketSession session) throws IOException {
        String path;
        int attrs;
        long time = 0;

        synchronized (session) {
            BinaryBuffer buffer = session.getRequestBuffer();
            path = SplitPath.normalizePath(buffer.readString());
            attrs = buffer.readInt();

            // sometimes timestamp is not in the packet.
            if (buffer.remaining() >= MIN_TIME_ARG_COUNT) {
                // Example: a request of path and attrs with 8 or more bytes left yields a
                // timestamp; with fewer, time stays 0 and the file time is left alone.
                time = buffer.readLong();
            }
        }

        int errorCode = 0;
        try {
            // A time of 0 or less means no time change, and attrs of 0 means no attribute change.
            // Both steps can run: a code from setLastModified is kept, an attribute failure is
            // only logged, and an exception from either step replaces the code.
            if (time > 0) {
                errorCode = setLastModified(new File(path), time);
            }
            if (attrs != 0) {
                FileSystemObject fsObject = FileSystemObject.open(path);
                if (!fsObject.updateReadOnly(attrs)) {
                    logger.warning("[FileSystemRemoteControlHandler.onSetFileProp] - filed to set file attributes. path = " + path);
                }
            }
        } catch (Exception e) {
            errorCode = getErrorCode(e);
            logger.error("[FileSystemRemoteControlHandler.onSetFileProp]", e);
        }

        session.respondCode(errorCode);
    }

    /**
     * Uses the same parent-and-pattern split as the listing, keeping only directories. The reply
     * is a single byte, 1 or 0, with no error code, and any failure, such as a null listing, gives
     * 0.
     */
    public void onCheckSubDirectories(PocketSession session) throws IOException {
        String path;
        synchronized (session) {
            BinaryBuffer request = session.getRequestBuffer();
            path = SplitPath.normalizePath(request.readString());
        }

        boolean hasSubDirs = false;
        try {
            SplitPath splitPath = SplitPath.fromPath(path);

            File parentFile = new File(splitPath.getParent());
            File[] files = parentFile.listFiles(
                    new WildcardFileFilter(splitPath.getName()).setDirectoriesOnly(true)
            );
            hasSubDirs = files.length > 0;

        } catch (Exception e) {
            logger.error("[FileSystemRemoteControlHandler.onCheckSubDirectories]", e);
        }

        BinaryBuffer response = new BinaryBuffer();
        response.writeUnsignedByte(hasSubDirs ? 1 : 0);
        session.respond(response);
    }

    /**
     * The path is not normalized here because it may hold variables that pathEncoder.substituteAll
     * expands. The reply is the expanded string with no error code.
     */
    public void onResolvePath(PocketSession session) throws IOException {
        String path;
        synchronized (session) {
            BinaryBuffer request = session.getRequestBuffer();
            path = request.readString();

        }
        final String resolvedPath = pathEncoder.substituteAll(path);
        BinaryBuffer response = new BinaryBuffer();
        response.writeString(resolvedPath);
        session.respond(response);
    }
}

package net.quaritor.a.handlers;

import android.util.Log;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.quaritor.comm.CommException;
import net.quaritor.comm.CommFileInfoMsg;
import net.quaritor.comm.FileFlag;
import net.quaritor.comm.FileInfo;
import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.mobicontrol.deviceinfo2.StorageInfo;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.FileUtils2;
import net.quaritor.mobicontrol.util.StreamUtils;

/**
 * Answers file info requests: reports size and state, and on request creates folders or files,
 * deletes files and prepares copies for sending.
 */
public class FileInfoHandler extends MessageHandlerBase<CommFileInfoMsg> {
    private final SettingsStorage storage;
    private final StorageInfo settings;

    @Inject
    public FileInfoHandler(ControllableMessageQueue connection,
            Logger logger, SettingsStorage storage, StorageInfo settings) {
        super(connection, logger);
        this.storage = storage;
        this.settings = settings;
    }

    @Override
    public void process(CommFileInfoMsg message) throws CommException {
        // If the message is a notification it is sent back as is; otherwise it is returned with
        // the response flag set.
        if (!message.isResponse()) // do never process response
        {
            try {
                String fullPath = message.getFullPath();
                if (message.isWfdNotSet()) {
                    processFileInfo(message);
                } else {
                    message.applyToFile(fullPath);
                }

                if (message.isNotification()) {
                    send(message);
                } else {
                    sendAsResponse(message);
                }
            } catch (IOException e) {
                throw new CommException(e);
            }
        }
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
    private static void createFolder(CommFileInfoMsg message) {
        String fullPath = message.getFullPath();
        if (message.getFlags().contains(
                FileFlag.FLAG_CREATE_FOLDER)) {
            new File(fullPath).mkdirs();
        }
    }

    private void deleteFile(String fullPath) {
        if (!new File(fullPath).delete()) {
            getLogger().warningFormat("deleteFile failed file[%s]",
                    fullPath);
        }
    }

    /**
     * Maps a path to the local temporary file that holds a partial download.
     */
    public static String toLocalPath(String path) {
        return FileUtils2.tempFileName(path);
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
    private void createEmptyFile(String fullPath) throws IOException {
        File tmpFile = new File(fullPath);
        File parentDir = tmpFile.getParentFile();

        parentDir.mkdirs();

        if (!tmpFile.createNewFile()) {
            getLogger().errorFormat("empty file [%s] was not created",
                    fullPath);
        }
    }

    @SuppressWarnings("PMD.ExcessiveMethodLength")
    public void processFileInfo(CommFileInfoMsg infoMsg) throws IOException {
        List<FileFlag> flags = infoMsg.getFlags();

        createFolder(infoMsg);

        String fullPath = infoMsg.getFullPath();
        FileInfo fileInfo = infoMsg.getFileInfo();

        // For a receive, the local partial file is kept only if it matches the stored info; the
        // size then reported is how much has already arrived, so the transfer can resume.
        if (flags.contains(FileFlag.FLAGS_WFD_FOR_RECV)) {
            String localPath = toLocalPath(fullPath);
            flags.remove(FileFlag.FLAGS_IS_TEMP_FILE);

            if (needsUpdate(infoMsg, localPath)) {
                infoMsg.addFlag(FileFlag.FLAGS_FILE_MODIFIED);
                deleteFile(localPath);
            } else {
                flags.remove(FileFlag.FLAGS_FILE_MODIFIED);
                infoMsg.addFlag(FileFlag.FLAGS_IS_TEMP_FILE);

                long fileSize = new File(localPath).length();
                // A partial file larger than one block is expected to be a whole number of
                // 8192-byte blocks; anything else is only logged.
                if (fileSize > 8192L
                        && (fileSize % 8192L) != 0) {
                    Log.w("soti",
                            "a bug in file FileInfo message");
                }

                fileInfo.setSize(fileSize);
            }
        } else {
            fileInfo.reset();
        }

        if (flags.contains(FileFlag.FLAGS_GET_WFD)) {
            infoMsg.applyToFile(fullPath);
            fileInfo = infoMsg.getFileInfo();

            if (flags.contains(FileFlag.FLAGS_IS_PACKAGE)) {
                long size = fileInfo.getSize();
                // For packages the reported size is 8192 bytes smaller, e.g. 20000 becomes 11808;
                // sizes of 8192 or less are left as they are.
                fileInfo.setSize(size > 8192L ? size
                        - 8192L : size);
            }
        }

        if (flags.contains(FileFlag.FLAGS_COPY_FOR_SEND)) {
            String dst = fullPath + ".mtx.tmp";
            FileInfo fileSrc = FileInfo.fromPath(dst);

            if (!fileSrc.isSameContent(fileInfo)) {
                infoMsg.addFlag(FileFlag.FLAGS_FILE_MODIFIED);
                StreamUtils.copyFileByPath(fullPath, dst);
            } else {
                flags.remove(FileFlag.FLAGS_FILE_MODIFIED);
            }
        }

        if (flags.contains(FileFlag.FLAGS_GET_FREEDISK)) {
            File file = new File(fullPath);

            // The free disk space of the parent folder is sent in the modification time field.
            infoMsg.setCachedModTime(settings.getFreeSpace(file
                    .getParent()));
        }

        if (flags.contains(FileFlag.FLAG_CREATE_FILE)) {
            createEmptyFile(infoMsg.getFullPath());
        }

        if (flags.contains(FileFlag.FLAG_DELETE_FILE)) {
            deleteFile(fullPath);
        }
    }

    /**
     * Returns true, after saving the message info under the path, unless the file exists, its
     * stored info matches the message, and the message size is at least the size on disk. A
     * mismatch also deletes the local file.
     */
    private boolean needsUpdate(CommFileInfoMsg infoMsg, String filePath) {
        boolean needs = true;
        FileInfo fileFromMsg = infoMsg.getFileInfo();
        FileInfo fileFromStore = FileInfo.readFrom(storage, filePath);
        FileInfo fileFromFS = FileInfo.fromPath(filePath);

        if (fileFromFS.exists()) {
            if (!fileFromStore.isSameContent(fileFromMsg)) {
                deleteFile(filePath);
            } else if (fileFromMsg.getSize() >= fileFromFS.getSize()) {
                needs = false;
            }
        }

        if (needs) {
            fileFromMsg.writeTo(storage, filePath);
        }

        return needs;
    }


}

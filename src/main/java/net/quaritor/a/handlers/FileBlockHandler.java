package net.quaritor.a.handlers;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import net.quaritor.comm.CommException;
import net.quaritor.comm.CommFileBlockMsg;
import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.a.filesaver.FileSaveException;
import net.quaritor.a.filesaver.FileSaverManager;
import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.contentmgmt.ContentInfo;
import net.quaritor.mobicontrol.contentmgmt.ContentManagementStorage;
import net.quaritor.mobicontrol.storage.FileSystem;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.FileUtils2;

/**
 * Handles file block messages: streamed blocks go into the file recorded for their id and version,
 * messages whose packed header has all of bits 0xCA set are read back and sent as blocks, and the
 * rest are passed to the block writer.
 */
@SuppressWarnings({ "PMD.FieldNamingConventions", "PMD.AvoidPrintStackTrace",
        "CPD-START" })
@edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
public class FileBlockHandler extends MessageHandlerBase<CommFileBlockMsg> {
    public static final String KEY_TOTAL = "total", KEY_CURRENT = "current",
            KEY_STATE = "state", KEY_FILE_ID = "fileId",
            KEY_FILE_VERSION = "fileVersion", KEY_PAYLOAD = "payload",
            KEY_CURRENT_BLOCK = "current_block",
            KEY_TOTAL_BLOCKS = "total_blocks";

    // At most this many blocks are sent per upload request; at 8192 bytes each that is up to
    // 163840 bytes.
    private static final int BLOCK_RETRY_LIMIT = 20;
    // A single send taking at least this long cuts the upload short to one more block.
    private static final int BLOCK_DELAY_MS = 1000;

    // Shared empty payload for error replies, so a failed reply carries no stale data.
    private static final BinaryBuffer emptyBuffer = new BinaryBuffer();

    private final FileSaverManager blockWriter;
    private final FileSystem fileMover;
    private final Logger logger3;
    private final ContentManagementStorage fileInfoStore;

    @Inject
    public FileBlockHandler(ControllableMessageQueue connection,
            Logger logger, FileSystem fileMover,
            FileSaverManager blockWriter,
            ContentManagementStorage fileInfoStore) {
        super(connection, logger);
        logger3 = logger;
        this.fileMover = fileMover;
        this.blockWriter = blockWriter;
        this.fileInfoStore = fileInfoStore;
    }

    @Override
    public void process(CommFileBlockMsg message) throws CommException {
        try {
            if (!message.isResponse()) {
                if (message.isFlagStreamed()) {
                    downloadBlock(message);
                } else if ((message.getPackedHeader() & 0xCA) == 0xCA) {
                    uploadBlocks(message);
                }
                else {
                    storeBlock(message);
                }
            }
        } catch (IOException e1) {
            throw new CommException(e1);
        }
    }

    @SuppressWarnings("PMD.AvoidBranchingStatementAsLastInLoop")

    private void downloadBlock(CommFileBlockMsg message)
            throws CommException, IOException {
        int status = 0;
        int fileId = message.getFileSize(), fileVersion = message.getOwnerId();

        ContentInfo contentInfo = fileInfoStore.getByFileIdAndVersion(fileId,
                fileVersion);
        if (contentInfo == null) {
            logger3.errorFormat(
                    "[FileBlockHandler][contentBlockDownload] Could not find fileId [%d] version [%d] ",
                    fileId, fileVersion);
        } else {
            String dest = contentInfo.getFilePath();
            File fDest = new File(dest);
            File parentDir = fDest.getParentFile();

            // Parent folders and an empty target are created first so the block writer always has
            // an existing file to write into.
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            if (!fDest.exists()) {
                fDest.createNewFile();
            }
            try {
                message.setFullPath(dest);
                blockWriter.handleMessage(message);
            } catch (FileSaveException exception) {
                getLogger().error("Failed to save file", exception);
                // Status 5 marks a save failure in the reply; status 0 sends nothing back here.
                status = 5;
            }

            if (status != 0) {
                replyWithError(message, status);
            }
        }
    }

    private void replyWithError(CommFileBlockMsg message, int status)
            throws CommException {
        message.setDataBuffer(emptyBuffer);
        message.setCombinedFlags(status);
        sendAsResponse(message);
    }

    @Legacy
    void storeBlock(CommFileBlockMsg message) throws IOException,
            CommException {
        int status = 0;

        try {
            blockWriter.handleMessage(message);
        } catch (FileSaveException exception) {
            getLogger().error("Failed to save file", exception);
            status = 5;
        }

        if (status != 0) {
            replyWithError(message, status);
        }
    }

    @Override
    public void onDisconnected() {
        // Any files the block writer still holds open are closed when the handler is disconnected.
        super.onDisconnected();
        blockWriter.closeAll();
    }

    @SuppressWarnings({ "PMD.AvoidBranchingStatementAsLastInLoop",
            "CPD-END" })
    @Legacy
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
    void uploadBlocks(CommFileBlockMsg message)
            throws CommException, IOException {
        FileInputStream reader = null;
        BinaryBuffer payload = new BinaryBuffer();
        int status, retry;
        boolean isTempFile = false;

        String fileName = message.getFullPath();
        // With flag bit 2 the upload reads a ".mtx.tmp" copy, so the source can change while the
        // blocks are being sent.
        if ((message.getFlags() & 2) != 0) {
            fileName += ".mtx.tmp";
        }
        getLogger().infoFormat("[MC][fileBlockInfoMsgUpload] - fileName=%s",
                fileName);
        File wfdFile = new File(fileName);

        // The copy is refreshed only on the first block (offset 0); later requests read the copy
        // already made.
        if ((message.getOffset() == 0)
                && !(message.getFullPath().equalsIgnoreCase(fileName))) {
            File sourceFile = new File(message.getFullPath());
            if (sourceFile.exists() && sourceFile.isFile())

            {
                if (wfdFile.exists()) {
                    wfdFile.delete();
                }
                fileMover.copyFile(message.getFullPath(), fileName);
            }
        }

        if (wfdFile.isDirectory()) {
            getLogger().info(
                    "Got file upload request for directory, ignore");
            return;
        }

        if (!wfdFile.exists()) {
            getLogger()
                    .infoFormat(
                            "File %s does not exist, we cannot upload it",
                            fileName);

            return;
        }

        reader = new FileInputStream(fileName);

        try {
            int offset = message.getOffset();
            int count;

            // The offset counts blocks, not bytes: offset 3 skips 24576 bytes. The int product
            // overflows past about 262143 blocks.
            reader.skip(offset * 8192);

            status = 0;
            byte[] temporary = new byte[8192];

            retry = BLOCK_RETRY_LIMIT;

            while ((retry-- > 0) && (status == 0)) {
                try {
                    count = reader.read(temporary);

                    if (count < 0) {
                        count = 0;
                    }

                    // A short read means the end of the file. A file that is an exact multiple of
                    // 8192 ends with a full block and then an empty block with status 200.
                    if (count < temporary.length) {
                        status = 200;

                        if (fileName
                                .endsWith(".mtx.tmp")) {
                            isTempFile = true;
                        }
                    }
                } catch (IOException e) {
                    count = 0;
                    status = 5;
                }

                payload.clear();
                payload.writeBytes(temporary, 0, count);

                message.setDataBuffer(payload);
                message.setCombinedFlags(status);
                // The offset is post-incremented, so each block carries its own index and the next
                // block carries the next one.
                message.setOffset(offset++);

                long sendTime = System.currentTimeMillis();

                // Blocks are sent without the response flag until the last of the batch, which
                // goes through sendAsResponse() and so has it set.
                if (retry > 0) {
                    send(message);
                } else {
                    sendAsResponse(message);
                }

                // a send that takes a second or more leaves only one more block
                if ((retry > 1)
                        && ((System.currentTimeMillis() - sendTime) >= BLOCK_DELAY_MS)) {
                    retry = 1;
                }
            }
        } finally {
            // The temporary copy is deleted only after its final block has been read, so an
            // interrupted batch keeps it for the next request.
            reader.close();

            if (isTempFile) {
                FileUtils2.deleteIfExists(fileName);
            }
        }
    }

}

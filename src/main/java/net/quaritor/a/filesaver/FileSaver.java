/*
 * One file-transfer session, which owns a temp file, a block queue and the writer thread that
 * drains it. FileSaverManager creates one per temp path and feeds it through enqueue(). The writer
 * thread reports progress via createNotification(), records failures with setError(), and calls
 * finish() after the last block. finish() renames the temp file into place and, for packages,
 * moves it to the packages directory. The error field is shared between the caller's thread and
 * the writer, hence the synchronized accessors.
 */
package net.quaritor.a.filesaver;

import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.quaritor.comm.CommFileBlockMsg;
import net.quaritor.comm.FileInfo;
import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.storage.DeviceEnvironment;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.Nullable;

@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
public class FileSaver {

    /**
     * Empty buffer placed in block replies in place of the received data.
     */
    static final BinaryBuffer SENTINEL_HEADER = new BinaryBuffer();
    private static final String MODE_READ_WRITE = "rw";

    private final DeviceEnvironment settings;
    private final SettingsStorage paths;
    private final Logger logger;
    final MessageBus dispatcher;
    final ControllableMessageQueue messageSender;
    final String key;
    final SessionMap sessions;
    final File file;
    final BlockingQueue<BlockMessage> queue;
    private final Thread thread;
    private String path;
    private Throwable error;

    FileSaver(final Context context,
              final DeviceEnvironment settings,
              final SettingsStorage paths,
              final EventJournal eventManager,
              final String path,
              final Logger logger,
              final MessageBus dispatcher,
              final SessionMap sessions,
              final String key,
              final ControllableMessageQueue messageSender) {
        this.settings = settings;
        this.paths = paths;
        this.path = path;
        this.logger = logger;
        this.dispatcher = dispatcher;
        this.sessions = sessions;
        this.key = key;
        this.messageSender = messageSender;

        // Runs on the path as given, before any external-storage prefix is added. A bare file name
        // has no parent, so nothing is created.
        ensureParentDirs(this.path);

        queue = new LinkedBlockingQueue<>();

        // A bare file name is placed in external storage; without it no writer thread is started
        if (new File(this.path).getParent() == null) {
            if (settings.hasExternalStorage()) {
                this.path = settings.getExternalStoragePath() + this.path;
            } else {
                eventManager.logWarning(context.getString(6));
                file = new File(path);
                thread = null;
                return;
            }
        }

        file = new File(this.path);

        // A daemon thread, so a session still waiting for blocks does not keep the process alive.
        thread = new Thread(new BlockWriter(this, logger));
        thread.setDaemon(true);
        thread.setName("File saver - " + this.path);
        thread.start();
    }

    private static void ensureParentDirs(String path) {
        File parent = new File(path).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }

    Message2 createNotification(final BlockMessage blockMessage,
                                               final boolean isFinal) {
        Bundle data = new Bundle();

        int currentBlock = blockMessage.getMessage().getBlockOffset();
        int totalBlocks = blockMessage.getMessage().getTimestamp();
        long payloadLength = blockMessage.getPayloadLength();
        int fileId = blockMessage.getMessage().getFileSize();
        int fileVersion = blockMessage.getMessage().getOwnerId();

        // Blocks have a fixed size of 8192 bytes
        data.putLong("current", currentBlock * 8192);
        data.putLong("current_block", currentBlock);
        data.putLong("total_blocks", totalBlocks);
        data.putLong("total", totalBlocks * 8192);
        data.putLong("payload", payloadLength);
        data.putInt("fileId", fileId);
        data.putInt("fileVersion", fileVersion);
        data.putInt("state", isFinal ? 1 : 0);

        // A first block with no payload is logged as a warning but still reported.
        if (0L == currentBlock && 0L == payloadLength) {
            logger.warningFormat(
                    "[FileSaver][createContentBlockNotificationMessage] Received message {%s} with block size == %d",
                    blockMessage.getMessage(), currentBlock);
        }

        return Message2.create("net.quaritor.mobicontrol.block_transfered", "apply", data);
    }

    public void enqueue(final CommFileBlockMsg msg) throws FileSaveException {
        Throwable throwable = getError();
        if (throwable != null) {
            sessions.removeSession(key);
            // The session is dropped before throwing, so the next block with this key starts a
            // fresh session and writer.
            throw new FileSaveException(throwable, 5);
        }
        // The queue is unbounded by default, so offer() does not block the caller.
        queue.offer(new BlockMessage(msg));
    }

    void finish(final String filename, final boolean isComplete) {
        logger.debugFormat("[FileSaver][finish] Finalizing package installation %s", filename);

        FileInfo.remove(paths, key);

        File file = new File(filename);
        // An existing file at the destination is deleted first, since renameTo may fail when the
        // target exists.
        if (file.exists()) {
            logger.debugFormat("[FileSaver][finish] Deleting existing file %s", filename);
            file.delete();
        }

        if (this.file.renameTo(file)) {
            logger.debugFormat("[FileSaver][finish] *** Renamed %s to %s", this.file, file);
        } else {
            logger.errorFormat("[FileSaver][finish] Failed to rename %s to %s", this.file, file);
        }

        // Package files are moved a second time, from the final name into the packages directory
        // under the same file name. A failed move is only logged.
        if (isComplete) {
            File packagesFile = new File(settings.getPackagesDirectory(), file.getName());
            logger.debugFormat("[FileSaver][finish] Copying package to packages folder %s", packagesFile);
            if (packagesFile.exists()) {
                logger.debugFormat("[FileSaver][finish] Deleted existing package %s", packagesFile);
                packagesFile.delete();
            }

            packagesFile.getParentFile().mkdirs();

            if (file.renameTo(packagesFile)) {
                logger.debugFormat("[FileSaver][finish] ** Moved package from %s to %s", file, packagesFile);
            } else {
                logger.errorFormat("[FileSaver][finish] Failed to move package from %s to %s", file, packagesFile);
            }
        }

        sessions.removeSession(key);
    }

    synchronized Throwable getError() {
        // Read by the caller's thread in enqueue() and written by the writer thread, so both
        // accessors lock on this object.
        return error;
    }

    synchronized void setError(@Nullable Throwable e) {
        error = e;
    }

    public void stop() {
        if (thread != null) {
            // Interrupting ends the writer's blocking take(), which records the interruption as
            // the session error and removes the session.
            thread.interrupt();
        }
    }

}

/*
 * Runs on a session's own thread, draining the session's block queue and writing each payload into
 * its temp file at a position derived from the block index. A status-200 block ends the loop: the
 * file is synced, closed and handed to FileSaver.finish() to be renamed. Every block, final or
 * not, produces a progress notification on the message bus. Standard blocks are also answered
 * through the message queue with an error flag.
 */
package net.quaritor.a.filesaver;

import java.io.IOException;
import java.io.RandomAccessFile;

import net.quaritor.comm.CommFileBlockMsg;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;

final class BlockWriter implements Runnable {

    private final Logger logger;
    final FileSaver session;

    BlockWriter(final FileSaver session, final Logger logger) {
        this.session = session;
        this.logger = logger;
    }

    @Override
    public void run() {
        // Clears any error left on the session, so enqueue() sees only failures from this run.
        session.setError(null);

        try {
            boolean isLast = false;
            int blocksReceived = 0;
            RandomAccessFile stream = new RandomAccessFile(session.file, "rw");

            while (!Thread.currentThread().isInterrupted() && !isLast) {
                // Blocks until a block arrives. stop() interrupts this wait, which ends in the
                // InterruptedException branch.
                BlockMessage blockMessage = session.queue.take();

                // Empty blocks are neither written nor counted, but they still get a notification
                // and a reply.
                if (blockMessage.getPayloadLength() > 0) {
                    writeBlock(stream, blockMessage);
                    blocksReceived++;
                }

                // Status 200 marks the final block of the transfer
                if (blockMessage.getStatus() == 200) {
                    int blocksExpected = blockMessage.getBlockIndex() + 1;
                    logger.debugFormat("[FileSaver$Writer][run] Got final block, blocks received: %s, blocks expected: %s",
                            blocksReceived,
                            blocksExpected);
                    isLast = true;
                }

                if (isLast) {
                    boolean isPackage = (blockMessage.getFlags() & 1) != 0;
                    logger.debugFormat("[FileSaver$Writer][run] Last block received isPackage=%s blocksRecieved=%d",
                            isPackage,
                            blocksReceived);

                    // The file is flushed to disk before closing so that it is complete when
                    // finish() renames it.
                    stream.getFD().sync();
                    stream.close();
                    session.finish(blockMessage.getFileName(), isPackage);
                }

                sendNotification(isLast, blockMessage);
                handleBlock(blockMessage.getMessage());
            }

        } catch (InterruptedException e) {
            session.setError(e);
            logger.error("InterruptedException", e);
        } catch (IOException e) {
            logger.error("IOException", e);
            session.setError(e);
        } catch (Exception e) {
            logger.error("Exception", e);
            session.setError(e);
        }

        // Runs on every exit path, so a failed or interrupted session is dropped and the next
        // block with this key starts a new FileSaver. After a normal finish the key is already
        // removed, and removing it again has no effect.
        session.sessions.removeSession(session.key);
    }

    private void sendNotification(final boolean isLast, final BlockMessage blockMessage) {
        Message2 message = session.createNotification(blockMessage, isLast);
        session.dispatcher.send(message);
    }

    private void writeBlock(final RandomAccessFile stream,
                            final BlockMessage blockMessage) throws IOException {
        stream.seek(blockOffset(blockMessage));
        stream.write(blockMessage.getData(), 0x0, blockMessage.getPayloadLength());
    }

    private void handleBlock(final CommFileBlockMsg msg) {
        if (msg.isStandard()) {
            forwardBlock(msg);
        }
    }

    private void forwardBlock(final CommFileBlockMsg inputMessage) {
        inputMessage.setResponseFlag();
        inputMessage.setDataBuffer(FileSaver.SENTINEL_HEADER);

        Throwable throwable = session.getError();
        // The reply carries flag 0 on success, or 5 if the session has recorded an error.
        inputMessage.setCombinedFlags(throwable == null ? 0 : 5);
        try {
            session.messageSender.send(inputMessage);
        } catch (IOException e) {
            logger.error("Exception", e);
        }
    }

    // Blocks have a fixed size of 8192 bytes
    private long blockOffset(final BlockMessage blockMessage) {
        // Example: index 3 starts at byte 24576. The long literal makes the multiplication long,
        // so large indexes do not overflow int.
        return blockMessage.getBlockIndex() * 8192L;
    }
}

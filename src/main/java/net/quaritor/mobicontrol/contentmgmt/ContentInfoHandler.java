/*
 * Handles an incoming ContentInfoMessage. Each listed item is either saved as new or merged into
 * the stored record with the same file id and version. The store is then reconciled when the
 * message completes its set. Standard messages are answered with the per-item list built here, and
 * two update broadcasts follow every call.
 */
package net.quaritor.mobicontrol.contentmgmt;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.comm.CommException;
import net.quaritor.comm.ContentInfoMessage;
import net.quaritor.a.handlers.MessageHandlerBase;
import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

public class ContentInfoHandler extends MessageHandlerBase<ContentInfoMessage> {

    private final ContentManagementStorage store;
    private final MessageBus broadcaster;

    @Inject
    public ContentInfoHandler(ContentManagementStorage store, ControllableMessageQueue messenger,
                              MessageBus broadcaster, Logger logger) {
        super(messenger, logger);
        this.store = store;
        this.broadcaster = broadcaster;
    }

    @Override
    public void process(ContentInfoMessage message) throws CommException {
        List<ContentInfo> result = new ArrayList<ContentInfo>();
        List<ContentInfo> items = message.getItems();

        Logger logger = getLogger();
        for (ContentInfo item : items) {
            logger.debug("[ContentInfoHandler][handle] receive:" + item.toString());

            ContentInfo existingItem = store.getByFileIdAndVersion(item.getFileId(), item.getFileVersion());
            if (existingItem == null) {
                logger.debug("[ContentInfoHandler][handle] No such id, creating folder");

                // For an unknown item the reply carries a placeholder folder built from its ids
                // and virtual path, while the incoming item itself is what gets saved.
                result.add(ContentInfo.newPlaceholder(item.getFileId(), item.getFileVersion(), item.getVirtualPath()));
                store.save(item);
            } else {
                logger.debugFormat("[ContentInfoHandler][handle] File already exist, updating size is %s", item.getFileSize());
                // The reply gets a copy of the stored record taken before the merge, so it shows
                // the local state rather than the incoming values.
                result.add(existingItem.copy());
                store.save(existingItem.mergeWith(item));
            }
        }

        if (message.isComplete()) {
            // Runs only after all items are saved: a complete response resets local versions, and
            // any other complete message removes unmatched content.
            if (message.isResponse()) {
                store.resetLocalVersions();
            } else {
                store.removeUnmatchedContent();
            }
        }

        if (message.isStandard()) {
            // The same message object is reused: its item list is replaced before it goes back
            // through sendAsResponse.
            message.setItems(result);
            sendAsResponse(message);
        }

        broadcaster.broadcast("net.quaritor.mobicontrol.CONTENT_UPDATE_INFO");
        broadcaster.broadcast("net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED");
    }
}

/*
 * Sits between the message bus and MessageStore. Incoming messages are stored unread, the
 * user-present topic turns each unread message into a modal dialog and marks it read, and the
 * agent-wipe topic empties the store.
 */
package net.quaritor.mobicontrol.messages;

import android.content.Context;

import com.google.common.base.Optional;

import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import net.quaritor.mobicontrol.at.commands.MessageBoxType;
import net.quaritor.mobicontrol.dialog.MessageBoxIcon;
import net.quaritor.mobicontrol.dialog.MessageBoxParams;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.modalactivity.ModalDialogFactory;
import net.quaritor.mobicontrol.ui.views.MessageEntryItem;

import org.jetbrains.annotations.NotNull;

/**
 * Processor of received messages. The received messages are saved to the local
 * database. On the user-present broadcast the messages are fired out to users
 * via a modal dialog.
 */
@SubscriberMarker
public class MessageManager {

    private final Context context;
    private final MessageStore store;
    private final ModalDialogFactory modalActivityLauncher;

    @Inject
    public MessageManager(
            @NotNull final Context context,
            @NotNull final MessageStore store,
            @NotNull final ModalDialogFactory modalActivityLauncher) {
        this.context = context;
        this.store = store;
        this.modalActivityLauncher = modalActivityLauncher;
    }

    public void addMessage(final String text, final boolean silent, final int timeout, final int type) {
        // The new item has no id yet, so save() assigns it a random UUID.
        final MessageEntryItem mei = new MessageEntryItem(text, new Date(), silent, timeout, type);
        store.save(mei);
    }

    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT"))
    public synchronized void displayUnreadMessages() {
        final List<MessageEntryItem> messages = store.getUnread();
        for (final MessageEntryItem item : messages) {

            // The stored int type is turned into a string id to look up the box type, and that
            // type's icon is used for the dialog.
            final MessageBoxType boxType = MessageBoxType.getMessageTypeById(String.valueOf(item.getType()));
            final MessageBoxIcon iconType = boxType.getIconType();

            final MessageBoxParams dialogParams = new MessageBoxParams()
                    .setMessage(item.getText())
                    .setTimeout(item.getTimeout())
                    .setIcon(iconType)
                    .setType(item.getType());

            // The dialog is launched before the item is marked read, so an exception during the
            // launch leaves the item unread for the next user-present event.
            modalActivityLauncher.create(context, dialogParams.toIntent(context));

            // set message as read and save to DB
            item.setRead(true);
            store.save(item);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.agentWipe"))
    public void clearMessages() {
        store.deleteAll();
    }

    public void deleteMessage(final String id) {
        store.deleteById(id);
    }

    public List<MessageEntryItem> getMessages() {
        return store.getAll();
    }


    @NotNull
    public Optional<MessageEntryItem> findMessage(final String id) {
        // A null id returns absent without querying, and an id with no row also yields absent.
        return id == null
                ? Optional.<MessageEntryItem>absent()
                : Optional.fromNullable(store.findById(id));
    }
}

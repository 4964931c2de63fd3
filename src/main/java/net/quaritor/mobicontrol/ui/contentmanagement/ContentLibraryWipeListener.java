/*
 * Empties content management storage when an agent wipe message arrives. @Subscribe binds the
 * class to the wipe topic, and receive clears storage for every message without reading it.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.contentmgmt.ContentManagementStorage;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;

@Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.agentWipe"))
public class ContentLibraryWipeListener implements MessageListener {

    private final ContentManagementStorage storage;

    /**
     * Storage comes through constructor injection and is held for the listener's lifetime.
     */
    @Inject
    public ContentLibraryWipeListener(ContentManagementStorage storage) {
        this.storage = storage;
    }

    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        storage.clearStorage();
    }
}

package net.quaritor.mobicontrol.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import com.google.inject.Injector;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.ui.MessageBoxDialogActivity;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.ui.views.MessageEntryItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The message center: stored messages, shown when the user is present, cleared by an agent wipe. */
@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {

    @Test
    public void unreadMessagesAreShownOnceWhenTheUserIsPresentAndAWipeClearsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Injector injector = AgentHost.injector();
        MessageManager manager = injector.getInstance(MessageManager.class);
        // A second lookup of the manager. If it subscribed to USER_PRESENT again, the dialog would
        // start twice and the final assertNull below would fail.
        injector.getInstance(MessageManager.class);
        // Two stored messages. The second is the silent one, which is stored but must never open a
        // dialog.
        manager.addMessage("Hello from the server", false, 30, 0);
        manager.addMessage("Quiet note", true, 0, 0);
        assertEquals(2, manager.getMessages().size());
        // Drains every activity started so far, so the next getNextStartedActivity sees only what
        // USER_PRESENT starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // forget what the start opened
        }

        // as the broadcast relay delivers USER_PRESENT (BroadcastRelayTest); the host is not pumped so the dialog stays queued
        MessageBus bus = injector.getInstance(MessageBus.class);
        bus.sendMessage(Message2.create("net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT"));
        // Lets the bus handlers finish before anything is asserted.
        AgentHost.settle(injector);

        // Reading covers both messages, the silent one included.
        assertTrue("every message is read after display", allRead(manager));
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertNotNull("the unread message is shown", dialog);
        // Resolving the intent gives the activity it actually targets, whether it names a class or
        // not.
        assertEquals(MessageBoxDialogActivity.class.getName(), app.getPackageManager().resolveActivity(dialog, 0).activityInfo.name);
        assertNull("one subscription: the message is shown once, the silent one not at all", shadowOf(app).getNextStartedActivity());

        // The agent wipe empties the stored messages.
        bus.sendMessage(Message2.create("net.quaritor.mobicontrol.agentWipe"));
        AgentHost.settle(injector);
        assertTrue(manager.getMessages().isEmpty());
    }

    /**
     * True when every message is read, and also when there are none.
     */
    private static boolean allRead(MessageManager manager) {
        for (MessageEntryItem item : manager.getMessages()) {
            if (!item.isRead()) {
                return false;
            }
        }
        return true;
    }
}

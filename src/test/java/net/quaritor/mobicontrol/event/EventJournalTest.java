package net.quaritor.mobicontrol.event;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import com.google.inject.Injector;
import java.util.Date;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ADD_LOG_EVENT messages on the bus land in the application's event journal. */
@RunWith(RobolectricTestRunner.class)
public class EventJournalTest {

    private static Message2 event(EventType type, String text) {
        Bundle data = new Bundle();
        // The event sits under KEY_MESSAGE; a message without it is expected to be ignored.
        data.putParcelable(EventJournal.KEY_MESSAGE, new EventMessage(type, new Date(), text));
        return Message2.create("net.quaritor.mobicontrol.ADD_LOG_EVENT", null, data);
    }

    @Test
    public void addLogEventMessagesLandInTheJournalNewestFirst() {
        Injector injector = AgentHost.injector();
        EventJournal journal = injector.getInstance(EventJournal.class);
        // The journal may already hold events from start-up, so counts are taken relative to this.
        int before = journal.size();
        MessageBus bus = injector.getInstance(MessageBus.class);

        bus.sendMessage(event(EventType.EVENT_LOG_WARNING, "test warning"));
        bus.sendMessage(event(EventType.EVENT_LOG_ERROR, "test error"));
        // This message has no bundle and must not add an entry.
        bus.sendMessage(Message2.create("net.quaritor.mobicontrol.ADD_LOG_EVENT"));
        AgentHost.settle(injector);

        assertEquals("a message without an event is ignored", before + 2, journal.size());
        // Index 0 is the newest, which is the error sent last.
        assertEquals("test error", journal.getMessage(0).getText());
        assertEquals(EventType.EVENT_LOG_ERROR, journal.getMessage(0).getType());
        assertEquals(EventType.EVENT_LOG_WARNING, journal.getMessage(1).getType());
    }
}

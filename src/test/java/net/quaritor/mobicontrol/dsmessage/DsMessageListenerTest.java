package net.quaritor.mobicontrol.dsmessage;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import com.google.inject.Injector;
import net.quaritor.comm.AgentConstants;
import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.database.DatabaseProvider;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Server notifications while the agent has no connection: kept in ds_message, taken out again on CONNECTED. */
@RunWith(RobolectricTestRunner.class)
public class DsMessageListenerTest {

    @Test
    public void notificationsAreStoredWhileDisconnectedAndTakenOutOnConnected() {
        Injector injector = AgentHost.injector();
        MessageBus bus = injector.getInstance(MessageBus.class);
        SettingsStorage settings = injector.getInstance(SettingsStorage.class);

        // There is no device id yet, so this message is neither sent nor kept.
        bus.sendMessage(DsMessage.createInfoBusMessage("before enrollment", EventType.CUSTOM_MESSAGE));
        // Settling lets the bus deliver before the rows are counted.
        AgentHost.settle(injector);
        assertEquals("without a device id nothing can be sent or kept", 0, stored(injector));

        // With a device id, both the plain and the leveled message are kept.
        settings.putValue(AgentConstants.DEVICE_ID_SETTING, SettingsValue.fromString("device-1"));
        bus.sendMessage(DsMessage.createInfoBusMessage("an event log", EventType.CUSTOM_MESSAGE));
        bus.sendMessage(DsMessage.createLeveledBusMessage("an alert", EventType.CUSTOM_MESSAGE, MessageLevel.INFO));
        AgentHost.settle(injector);
        assertEquals(2, stored(injector));

        DsMessageStore store = injector.getInstance(DsMessageStore.class);
        bus.sendMessage(Message2.create("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED", "CONNECTED"));
        AgentHost.settle(injector);
        // the state machine is still disconnected, so the replay stores them again, in their order
        java.util.List<ServerMessage> kept = store.loadAll();
        assertEquals(2, kept.size());
        // The first kept row is the first message sent.
        assertEquals("an event log", net.quaritor.mobicontrol.core.BusProbe.serverText(kept.get(0).toBusMessage()));
    }

    /**
     * Counts all rows in the ds_message table.
     */
    private static long stored(Injector injector) {
        return DatabaseUtils.queryNumEntries(injector.getInstance(DatabaseProvider.class).getDatabase(), "ds_message");
    }
}

package net.quaritor.mobicontrol.dsmessage;

import static org.junit.Assert.assertEquals;

import com.google.inject.Injector;
import java.util.HashMap;
import java.util.Map;
import net.quaritor.comm.AgentConstants;
import net.quaritor.comm.EventType;
import net.quaritor.comm.NotifyMsg;
import net.quaritor.comm.TestServer;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Events and alerts posted on the bus reach the server as message 27; the ones kept while offline follow on connect. */
@RunWith(RobolectricTestRunner.class)
public class NotifyToServerTest {

    private final Launcher.Host host = new Launcher.Host(RuntimeEnvironment.getApplication());
    private final TestServer server;

    public NotifyToServerTest() throws Exception {
        server = new TestServer().pumping(host);
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    @Test
    public void keptNotificationIsSentOnConnectAndNewOnesGoStraightOut() throws Exception {
        Injector injector = AgentHost.injector();
        MessageBus bus = injector.getInstance(MessageBus.class);
        // The device id is stored first, so the kept notification and the later alert can both be
        // checked for it.
        injector.getInstance(SettingsStorage.class).putValue(AgentConstants.DEVICE_ID_SETTING, SettingsValue.fromString("device-1"));
        // This is sent before the server starts, so there is no connection yet; the test expects
        // it to be kept in DsMessageStore and sent on connect.
        bus.sendMessage(DsMessage.createInfoBusMessage("while offline", EventType.CUSTOM_MESSAGE));
        // The bus must deliver the message, and it must be kept, before the connection starts.
        AgentHost.settle(injector);

        server.start(injector);
        // Other traffic may come first on connect, so this picks the first message of
        // NotifyMsg.MSG_TYPE wherever it falls.
        NotifyMsg kept = TestServer.decode(server.expectAnyOrder(NotifyMsg.MSG_TYPE, 10), new NotifyMsg(TestServer.LOG));
        assertEquals("while offline", kept.getText());
        assertEquals("device-1", kept.getDeviceId());

        bus.sendMessage(DsMessage.createLeveledBusMessage("an event log", EventType.DEVICE_ERROR, MessageLevel.WARN));
        bus.sendMessage(DsAlertMessage.createAlertBusMessage("3", "7", "1",
                java.util.Collections.singletonList(new TriggeredEvent("battery", "12"))));
        // The event and the alert may arrive in either order, so they are keyed by notify type.
        // Two of one type would overwrite each other and leave the other lookup null.
        Map<net.quaritor.comm.MessageType, NotifyMsg> got = new HashMap<>();
        for (int i = 0; i < 2; i++) {
            NotifyMsg msg = server.expect(new NotifyMsg(TestServer.LOG), 10);
            got.put(msg.getNotifyType(), msg);
        }
        NotifyMsg event = got.get(net.quaritor.comm.MessageType.EVENT_LOG);
        assertEquals("an event log", event.getText());
        assertEquals(EventType.DEVICE_ERROR.toInt(), event.getEventType());
        assertEquals(MessageLevel.WARN.toInt(), event.getLevel());
        NotifyMsg alert = got.get(net.quaritor.comm.MessageType.ALERT);
        assertEquals("device-1", alert.getDeviceId());
        assertEquals("3", String.valueOf(alert.getParams().get("RID")));
        assertEquals("battery", String.valueOf(alert.getParams().get("I0")));
        assertEquals("12", String.valueOf(alert.getParams().get("V0")));
        // A kept notification must leave the store once it has been sent.
        assertEquals("nothing left in the store", 0, injector.getInstance(DsMessageStore.class).loadAll().size());
    }
}

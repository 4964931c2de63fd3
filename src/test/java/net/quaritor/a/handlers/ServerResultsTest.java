package net.quaritor.a.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import net.quaritor.comm.BaseMsg;
import net.quaritor.comm.CommErrorMsg;
import net.quaritor.comm.TestServer;
import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.deployment.ConnectionSettings;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pendingaction.PendingAction2;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Server results (message 21) as the agent acts on them. */
@RunWith(RobolectricTestRunner.class)
public class ServerResultsTest {

    private final Launcher.Host host = new Launcher.Host(RuntimeEnvironment.getApplication());
    private final TestServer server;

    public ServerResultsTest() throws Exception {
        server = new TestServer().pumping(host);
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    @Test
    public void resultFlaggedToDisconnectEndsTheSessionAndIsPosted() throws Exception {
        Injector injector = AgentHost.injector();
        // The listener is registered before the session starts, so the error post is not missed.
        BlockingQueue<Message2> errors = listen(injector, "net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED");
        server.start(injector);
        // Code 106 must make the agent close the connection and post the error on the bus.
        server.send(TestServer.result(106));
        assertTrue("device disabled: the agent hangs up", server.closedByAgent(10));
        assertNotNull(errors.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void authResultStartsTheCredentialsFlow() throws Exception {
        Injector injector = AgentHost.injector();
        server.start(injector);
        // Code 307 must end the session, store auth type 2, queue a credentials action and turn
        // off automatic reconnect.
        server.send(TestServer.result(307));
        assertTrue(server.closedByAgent(10));
        // The hang-up alone does not mean the credentials flow has finished, so the agent gets
        // time to settle before storage and the pending actions are read.
        AgentHost.settle(injector);
        SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        assertEquals(2, (int) settings.getValue(SettingsKey.forNameAndKey("Auth", "AuthType")).getInteger().get());
        assertTrue("pending credentials action", injector.getInstance(PendingActionManager.class).hasActionsOfType(PendingAction2.DS_AUTH));
        assertTrue("no automatic reconnect", injector.getInstance(ConnectionSettings.class).isReconnectDisabled());
    }

    @Test
    public void badSnapshotTurnsOffDeviceSettingsAndIsAnswered() throws Exception {
        Injector injector = AgentHost.injector();
        server.start(injector);
        BaseMsg bad = TestServer.result(109);
        // Sequence id 3 is how the CommErrorMsg echo is matched to this result.
        bad.setSequenceId(3);
        server.send(bad);
        CommErrorMsg echo = server.expect(new CommErrorMsg(TestServer.LOG), 10);
        assertTrue(echo.isResponse());
        assertEquals(3, echo.getSequenceId());

        BinaryBuffer ask = new BinaryBuffer();
        ask.writeString("");
        server.send(TestServer.raw(22, ask));
        String info = TestServer.body(server.expect(22, 15)).readString();
        // After 109, the device info must leave out the snapshot items that carry the site name
        // "Lab".
        assertFalse("no snapshot items after 109: " + info, info.contains("Lab"));
        // Unlike 106 and 307, code 109 keeps the connection open.
        assertFalse(server.closedByAgent(0.2));
    }

    @Test
    public void enrollmentMismatchDropsTheIdAndIsPosted() throws Exception {
        Injector injector = AgentHost.injector();
        BlockingQueue<Message2> mismatch = listen(injector, "net.quaritor.mobicontrol.comm.COMMMGR_ENROLLMENT_MISMATCHED");
        server.start(injector);
        SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        SettingsKey id = SettingsKey.forNameAndKey("Info", "EnrollmentID");
        // The enrollment id is set after the session starts, so it exists when 404 arrives and its
        // removal can be checked.
        TestServer.put(settings, "Info", "EnrollmentID", "LAB-1");
        server.send(TestServer.result(404));
        assertNotNull(mismatch.poll(10, TimeUnit.SECONDS));
        assertNull(settings.getValue(id).getString().orNull());
        assertTrue(server.closedByAgent(10));
    }

    static BlockingQueue<Message2> listen(Injector injector, String topic) {
        BlockingQueue<Message2> got = new LinkedBlockingQueue<>();
        injector.getInstance(MessageBus.class).register(topic, got::add);
        return got;
    }
}

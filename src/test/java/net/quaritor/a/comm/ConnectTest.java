package net.quaritor.a.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import net.quaritor.comm.DeviceConfigMessage;
import net.quaritor.comm.PulseMessage;
import net.quaritor.comm.TestServer;
import net.quaritor.comm.connection.state.MachineState;
import net.quaritor.comm.connection.state.StateMachine;
import net.quaritor.deployment.ConnectionSettings;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.KeyValueStore;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The agent's session with the management server, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    /**
     * The host is the app under Robolectric; the server below runs it whenever a test waits, so
     * the agent only makes progress during server waits.
     */
    private final Launcher.Host host = new Launcher.Host(RuntimeEnvironment.getApplication());
    private final TestServer server;

    public ConnectTest() throws Exception {
        server = new TestServer().pumping(host);
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    @Test
    public void connectsSendsDeviceInfoTakesConfigurationAndAnswersPulses() throws Exception {
        Injector injector = AgentHost.injector();
        // The listener is registered before the session starts, so the config-ready post cannot
        // arrive before anyone is listening.
        BlockingQueue<Message2> ready = listen(injector, "net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY");
        byte[] info = server.start(injector);
        // The whole frame, header included, is decoded as UTF-16LE. Only the site name "Lab" that
        // register put in storage is searched for, so the header bytes do not matter.
        assertTrue("device info holds the site name", new String(info, "UTF-16LE").contains("Lab"));
        assertEquals(MachineState.CONNECTED, injector.getInstance(StateMachine.class).getState());

        // Result code 0 answers the device info before the configuration is sent.
        server.send(TestServer.result(0));
        DeviceConfigMessage config = new DeviceConfigMessage(TestServer.LOG);
        config.getConfig().parse("DeviceName=\"Phone 7\";DeviceClass=\"Sales\";Pulse=60000;");
        // Sequence id 7 is how the agent's echo is matched to this request.
        config.setSequenceId(7);
        server.send(config);
        DeviceConfigMessage echo = server.expect(new DeviceConfigMessage(TestServer.LOG), 10);
        assertTrue(echo.isResponse());
        assertEquals(7, echo.getSequenceId());
        assertNotNull("config device ready posted", ready.poll(10, TimeUnit.SECONDS));
        SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        assertEquals("Phone 7", settings.getValue(SettingsKey.forNameAndKey("Device", "DeviceName")).getString().orNull());
        assertEquals("Sales", settings.getValue(SettingsKey.forNameAndKey("Device", "DeviceClass")).getString().orNull());
        // The stored pulse is 72000, which is 1.2 times the 60000 sent. The test pins that ratio,
        // not the raw value.
        assertEquals(72000, (int) settings.getValue(SettingsKey.forNameAndKey("_private", "Pulse")).getInteger().get());

        PulseMessage pulse = new PulseMessage(TestServer.LOG);
        pulse.setSequenceId(9);
        server.send(pulse);
        PulseMessage answer = server.expect(new PulseMessage(TestServer.LOG), 10);
        assertTrue(answer.isResponse());
        assertEquals(9, answer.getSequenceId());
        // Answering a pulse must leave the session connected.
        assertEquals(MachineState.CONNECTED, injector.getInstance(StateMachine.class).getState());
    }

    @Test
    public void configurationStoresServersAndBacksUpTheOldOnes() throws Exception {
        Injector injector = AgentHost.injector();
        server.start(injector);
        DeviceConfigMessage config = new DeviceConfigMessage(TestServer.LOG);
        config.getConfig().parse("TLS=1;DeploySvr1=\"localhost:" + server.port() + "\";PDS1_1=\"localhost:5495\";");
        server.send(config);
        // This waits for the agent's type-23 frame, so storage is read only after the agent has
        // answered the configuration.
        server.expect(23, 10);

        SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        assertEquals("localhost:" + server.port(), value(settings, "Connection", "DeploySvr1"));
        assertEquals("localhost:5495", value(settings, "Connection", "PDS1_1"));
        assertEquals("127.0.0.1:" + server.port(), value(settings, "ConnBak", "DeploySvr1"));
        assertTrue(injector.getInstance(ConnectionSettings.class).isTlsEnabled());
    }

    @Test
    public void withTheServerDownTheAgentRetriesAfterTheRetryDelay() throws Exception {
        Injector injector = AgentHost.injector();
        // The retry delay is 3000 ms, well above the 0.8 s covered by the sleep and the first wait
        // below.
        TestServer.put(injector.getInstance(SettingsStorage.class), "Comm", "RetryDelay", "3000");
        server.start(injector);
        server.goDown();
        // Closing our own end also breaks the reader, which sets closedByAgent.
        assertTrue(server.closedByAgent(5));
        Thread.sleep(300);
        server.listenAgain();
        // About 0.8 s after the drop, a connection here would mean the agent ignored the 3000 ms
        // delay.
        assertFalse("no retry before the delay", server.connectedAgain(0.5));
        assertTrue("retried after the delay", server.connectedAgain(10));
        // A reconnect starts over with a device-info frame (22).
        server.expect(22, 10);
    }

    @Test
    public void silenceLongerThanThePulseIntervalDisconnects() throws Exception {
        Injector injector = AgentHost.injector();
        // A 1500 ms pulse interval; after the result below nothing more is sent, so the agent must
        // hang up within 8 s.
        TestServer.put(injector.getInstance(SettingsStorage.class), "_private", "Pulse", "1500");
        server.start(injector);
        server.send(TestServer.result(0));
        assertTrue("the agent hung up", server.closedByAgent(8));
        assertEquals(MachineState.DISCONNECTED, injector.getInstance(StateMachine.class).getState());
    }

    private static String value(SettingsStorage settings, String section, String key) {
        return settings.getValue(SettingsKey.forNameAndKey(section, key)).getString().orNull();
    }

    /**
     * Bus posts are collected in a queue, so a test can wait for one with a timeout instead of
     * racing the agent.
     */
    static BlockingQueue<Message2> listen(Injector injector, String topic) {
        BlockingQueue<Message2> got = new LinkedBlockingQueue<>();
        injector.getInstance(MessageBus.class).register(topic, got::add);
        return got;
    }
}

package net.quaritor.mobicontrol.enrollment;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;
import net.quaritor.comm.DeviceConfigMessage;
import net.quaritor.comm.TestServer;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.servicecontroller.ServiceCommand;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Enrollment by ID: enrollment server, then the deployment server it names. */
@RunWith(RobolectricTestRunner.class)
public class EnrollmentByIdTest {

    private final Launcher.Host host = new Launcher.Host(RuntimeEnvironment.getApplication());
    private final TestServer enrollment;
    private final TestServer deployment;

    public EnrollmentByIdTest() throws Exception {
        // Each server listens on its own port; the enrollment server's config names the deployment
        // server's port.
        enrollment = new TestServer().pumping(host);
        deployment = new TestServer().pumping(host);
    }

    @After
    public void stop() throws Exception {
        enrollment.close();
        deployment.close();
    }

    @Test
    public void enrollmentIdLeadsToTheDeploymentServerItGave() throws Exception {
        Injector injector = AgentHost.injector();
        SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        TestServer.put(settings, "Info", "EnrollmentID", "LAB-0001");
        // Points enrollment at the local test server, without TLS, so the test can read the plain
        // bytes.
        TestServer.put(settings, "Enrolment", "ServerName", "127.0.0.1:" + enrollment.port());
        TestServer.put(settings, "Comm", "TLS", "0");
        // Starts the connection without any UI.
        injector.getInstance(MessageBus.class).sendMessage(ServiceCommand.CONNECT_SILENT.asMessage());

        enrollment.accept(20);
        byte[] info = enrollment.expect(22, 20);
        // The payload is decoded as UTF-16LE text to find the enrollment id.
        assertTrue("device info carries the enrollment id", new String(info, "UTF-16LE").contains("LAB-0001"));
        DeviceConfigMessage config = new DeviceConfigMessage(TestServer.LOG);
        // DeploySvr1 is the deployment server the agent must go to next.
        config.getConfig().parse("DeploySvr1=\"127.0.0.1:" + deployment.port()
                + "\";SiteName=\"Lab\";DeviceClass=\"Test\";DeviceName=\"Dev1\";");
        enrollment.send(config);
        // After the config and the result, the agent is expected to close its side; the server
        // then drops its own.
        enrollment.send(TestServer.result(401));
        enrollment.closedByAgent(2);
        enrollment.dropConnection();

        // The agent must reconnect on its own, this time to the deployment server from the config.
        deployment.accept(30);
        deployment.expect(22, 20);
        // The enrollment id is removed once enrollment has completed.
        assertNull("enrollment id used up", settings.getValue(SettingsKey.forNameAndKey("Info", "EnrollmentID")).getString().orNull());
    }
}

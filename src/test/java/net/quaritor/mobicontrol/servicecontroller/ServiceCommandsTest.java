package net.quaritor.mobicontrol.servicecontroller;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import com.google.inject.Injector;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.MobiControlService;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.core.BusProbe;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.ui.enrollment.EnrollmentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Service commands sent on the bus reach MobiControlService through ControlServiceController (START_SERVICE) and act. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCommandsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Launcher.Host host = new Launcher.Host(app);

    private Injector enrolledAgent() throws Exception {
        // The setup file goes into the public Downloads directory before importSetupSettings reads
        // it. The deploy server is on the loopback address, so no outside server is reached.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        try (Writer out = new FileWriter(new File(dir, "setup.ini"))) {
            out.write("[Connection]\nDeploySvr1=127.0.0.1:1\n[Info]\nSiteName=Site\n[Device]\nDeviceClass=Phones\nDeviceName=Device1\n");
        }
        Injector injector = AgentHost.injector();
        AgentManager agent = injector.getInstance(AgentManager.class);
        agent.importSetupSettings();
        // The unenroll and connect tests need an agent that is already registered.
        assertTrue(agent.isRegistered());
        return injector;
    }

    private void send(Injector injector, ServiceCommand command) {
        injector.getInstance(MessageBus.class).sendMessage(command.asMessage());
    }

    @Test
    public void unenrollSendsAgentWipeAndClearsTheRegistration() throws Exception {
        Injector injector = enrolledAgent();
        // The probe is registered before the command is sent, so the wipe message cannot be
        // missed.
        BusProbe probe = BusProbe.on(injector, "net.quaritor.mobicontrol.agentWipe");
        AgentManager agent = injector.getInstance(AgentManager.class);

        send(injector, ServiceCommand.UNENROLL_AGENT);

        assertNotNull(probe.await(host, injector, "net.quaritor.mobicontrol.agentWipe", 10));
        // A running service shows the command got through to MobiControlService.
        assertTrue(host.hasService(MobiControlService.class));
        // The registration may still be set when the wipe message arrives, so this polls.
        assertTrue("the registration is cleared", BusProbe.until(host, injector, 5, () -> !agent.isRegistered()));
    }

    @Test
    public void connectSilentReachesTheConnectionAndSendDeviceInfoAsksForIt() throws Exception {
        Injector injector = enrolledAgent();
        String stateChanged = "net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED";
        BusProbe probe = BusProbe.on(injector, stateChanged, "net.quaritor.mobicontrol.SEND_DEVICE_INFO");

        send(injector, ServiceCommand.CONNECT_SILENT);
        send(injector, ServiceCommand.SEND_DEVICEINFO);

        // Only a change of connection state is awaited; whether the connect succeeds is not
        // checked.
        assertNotNull("a connect attempt changes the connection state", probe.await(host, injector, stateChanged, 10));
        assertNotNull(probe.await(host, injector, "net.quaritor.mobicontrol.SEND_DEVICE_INFO", 5));
    }

    @Test
    public void settingsRequiredOpensTheWelcomeScreen() throws Exception {
        // No setup file is imported here, so the agent is not enrolled.
        Injector injector = AgentHost.injector();
        send(injector, ServiceCommand.SETTINGS_REQUIRED);

        assertTrue(BusProbe.until(host, injector, 10, () -> host.top() instanceof EnrollmentActivity));
    }
}

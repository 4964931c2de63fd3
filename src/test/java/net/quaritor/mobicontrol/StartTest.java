package net.quaritor.mobicontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import com.google.inject.Injector;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.database.DatabaseProvider;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.ui.Main;
import net.quaritor.mobicontrol.ui.enrollment.EnrollmentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program's start, as a tap on the icon: Application, injector, lifecycle, splash, first screen, service. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own host around the Robolectric
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Launcher.Host host = new Launcher.Host(app);

    @Test
    public void freshDeviceShowsEnrollmentWithDatabaseOpenAndServiceRunning() throws Exception {
        host.launch();
        // The injector is read only after launch, since starting the program is what builds it.
        Injector injector = AgentHost.injector();
        // Lets queued start-up work run before the checks, such as the restart alarm that starts
        // the agent service.
        host.runFor(1);

        assertTrue(host.top() instanceof EnrollmentActivity);
        assertTrue(injector.getInstance(DatabaseProvider.class).getDatabase().isOpen());
        assertTrue("the restart alarm started the agent service", host.hasService(MobiControlService.class));
    }

    @Test
    public void setupFileRegistersTheAgentAndOpensMain() throws Exception {
        // Written before launch so start-up finds it; a filled SiteName makes the setup register
        // the agent.
        writeSetup("[Connection]\nDeploySvr1=127.0.0.1:1\n[Info]\nSiteName=Site\n[Device]\nDeviceClass=Phones\nDeviceName=Device1\n");
        host.launch();
        Injector injector = AgentHost.injector();
        host.runFor(1);

        SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        assertEquals("Site", settings.getValue(SettingsKey.forNameAndKey("Info", "SiteName")).getString().orNull());
        assertEquals("Phones", settings.getValue(SettingsKey.forNameAndKey("Device", "DeviceClass")).getString().orNull());
        assertTrue(injector.getInstance(AgentManager.class).isRegistered());
        assertTrue(host.top() instanceof Main);
    }

    @Test
    public void setupFileWithoutSiteNameLeavesTheAgentUnregistered() throws Exception {
        // An empty SiteName must leave the agent unregistered and the enrollment screen showing.
        writeSetup("[Connection]\nDeploySvr1=127.0.0.1:1\n[Info]\nSiteName=\n[Device]\nDeviceName=Device1\n");
        host.launch();
        Injector injector = AgentHost.injector();
        host.runFor(1);

        assertFalse(injector.getInstance(AgentManager.class).isRegistered());
        assertTrue(host.top() instanceof EnrollmentActivity);
    }

    @Test
    public void serviceStoppedRightAfterItStartsDoesNotCrash() {
        // Passes if destroy right after create, with no start command between, throws nothing.
        Robolectric.buildService(MobiControlService.class).create().destroy();
    }

    private static void writeSetup(String text) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The Downloads directory may not exist yet; FileWriter then replaces any earlier
        // setup.ini.
        dir.mkdirs();
        try (Writer out = new FileWriter(new File(dir, "setup.ini"))) {
            out.write(text);
        }
    }
}

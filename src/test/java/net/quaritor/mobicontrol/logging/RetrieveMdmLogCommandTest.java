package net.quaritor.mobicontrol.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;
import java.io.File;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.core.Commands;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** retrieve_mdm_log on a Samsung device: the device's MDM log is saved where the script says. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RetrieveMdmLogCommandTest.SamsungApp.class)
public class RetrieveMdmLogCommandTest {

    /** The app on a Samsung device served by the vendor SDK stand-in. */
    public static class SamsungApp extends Launcher.HostApplication {
        @Override
        public void onCreate() {
            System.setProperty("launcher.device", "samsung");
            super.onCreate();
        }
    }

    @AfterClass
    public static void plainDeviceAgain() {
        System.clearProperty("launcher.device");
        System.clearProperty("stubs.device");
    }

    @Test
    public void theMdmLogIsSavedToTheGivenPath() throws Exception {
        Injector injector = AgentHost.injector();
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mdm.log");

        assertFalse("a path is needed", Commands.run(injector, "retrieve_mdm_log").isSuccessful());
        assertTrue(Commands.run(injector, "retrieve_mdm_log", target.getPath()).isSuccessful());
        assertTrue(target.exists());
    }
}

package net.quaritor.mobicontrol.logging;

import net.quaritor.mobicontrol.featurecontrol.SamsungApp;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;
import java.io.File;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.core.Commands;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** retrieve_mdm_log on a Samsung device: the device's MDM log is saved where the script says. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SamsungApp.class)
public class RetrieveMdmLogCommandTest {

    /**
     * Clears the vendor state after the class, so later test classes see a plain device.
     */
    @AfterClass
    public static void plainDeviceAgain() {
        SamsungApp.clear();
    }

    @Test
    public void theMdmLogIsSavedToTheGivenPath() throws Exception {
        Injector injector = AgentHost.injector();
        // Inside the application's files folder, where the command may write.
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mdm.log");

        // The first run has no path argument and must fail.
        assertFalse("a path is needed", Commands.run(injector, "retrieve_mdm_log").isSuccessful());
        assertTrue(Commands.run(injector, "retrieve_mdm_log", target.getPath()).isSuccessful());
        assertTrue(target.exists());
    }
}

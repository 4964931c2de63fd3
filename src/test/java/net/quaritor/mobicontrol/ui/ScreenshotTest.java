package net.quaritor.mobicontrol.ui;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.snapshot2.ServerSession;
import net.quaritor.mobicontrol.ui.enrollment.EnrollmentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Each screen drawn once with native graphics into a PNG (screens.dir, default the temp folder), to look at: enrollment, Main, the message box. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotTest {

    /**
     * The -Dscreens.dir system property, or else "agent-screens" under java.io.tmpdir.
     */
    private static final File DIR = new File(System.getProperty("screens.dir", System.getProperty("java.io.tmpdir") + "/agent-screens"));

    private final Application app = RuntimeEnvironment.getApplication();
    private final Launcher.Host host = new Launcher.Host(app);

    @Test
    public void enrollmentScreen() throws Exception {
        // There is no setup file here, so the launch stops at enrollment.
        host.launch();
        AgentHost.injector();
        host.runFor(1);
        assertTrue(host.top() instanceof EnrollmentActivity);
        save("enrollment.png");
    }

    @Test
    public void mainAndMessageBox() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        try (Writer out = new FileWriter(new File(dir, "setup.ini"))) {
            // A setup file that registers the agent, so the launch opens Main.
            out.write("[Connection]\nDeploySvr1=127.0.0.1:1\n[Info]\nSiteName=Site\n[Device]\nDeviceClass=Phones\nDeviceName=Device1\n");
        }
        host.launch();
        AgentHost.injector();
        host.runFor(1);
        assertTrue(host.top() instanceof Main);
        save("main.png");

        // A 30-second timer keeps the box open through the one second run below.
        ServerSession.script(AgentHost.injector(), "showmessagebox \"Hello from the server\" 30");
        host.runFor(1);
        assertTrue(String.valueOf(host.top()), host.top() instanceof MessageBoxDialogActivity);
        Dialog box = ShadowDialog.getLatestDialog();
        assertTrue(box.isShowing());
        // The box is its own window, which the host's savePng does not draw.
        Screens.savePng(box, new File(DIR, "messagebox.png").getAbsolutePath());
    }

    private void save(String name) throws Exception {
        // The folder may not exist yet.
        DIR.mkdirs();
        host.savePng(new File(DIR, name).getAbsolutePath());
    }
}

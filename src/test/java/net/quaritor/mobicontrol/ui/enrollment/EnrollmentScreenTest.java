package net.quaritor.mobicontrol.ui.enrollment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;
import com.google.inject.Injector;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.comm.AgentConstants;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.snapshot2.ServerSession;
import net.quaritor.mobicontrol.ui.Main;
import net.quaritor.mobicontrol.ui.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Splash, then the enrollment screen: its form rules, and enrolling with a server address against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EnrollmentScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Launcher.Host host = new Launcher.Host(app);

    @Test
    public void emptyInputIsRefusedWithThePromptAndNothingIsStored() throws Exception {
        host.launch();
        Injector injector = AgentHost.injector();
        host.runFor(1);
        assertTrue(host.top() instanceof EnrollmentActivity);

        host.perform("tap EnrollmentBtn");
        assertEquals(app.getString(StringResourceIds.str_welcome_pin), text("EnrollmentStatus"));
        assertFalse(injector.getInstance(SettingsStorage.class).getValue(AgentConstants.ENROLLMENT_ID_SETTING).getString().isPresent());
        assertTrue(host.view("EnrollmentBtn").isEnabled());
    }

    @Test
    public void inputThatIsNeitherIdNorAddressIsRefused() throws Exception {
        host.launch();
        AgentHost.injector();
        host.runFor(1);

        host.perform("type EnrollmentIdField bad id!");
        host.perform("tap EnrollmentBtn");
        host.runFor(0.5);
        assertEquals(app.getString(StringResourceIds.EnrollmentWrongInput), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, host.view("EnrollmentSiteName").getVisibility());
    }

    @Test
    public void aClosedScreenTakesNoMoreEnrollmentMessages() throws Exception {
        host.launch();
        Injector injector = AgentHost.injector();
        host.runFor(1);
        assertTrue(host.top() instanceof EnrollmentActivity);

        host.perform("back");
        assertFalse(host.top() instanceof EnrollmentActivity);
        host.runFor(1);
        int toasts = ShadowToast.shownToastCount();
        injector.getInstance(MessageBus.class).sendMessage(Message2.forDestination("net.quaritor.mobicontrol.SERVICE_NO_NETWORK_CONNECTION"));
        AgentHost.settle(injector);
        host.runFor(1);
        assertEquals("no failure shown for a closed screen", toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void serverAddressAsksForSiteNameThenEnrollsWithProgressAndTheNextStartOpensMain() throws Exception {
        try (ServerSession server = new ServerSession("expect 22 60", "error 0",
                "config DeviceName=\"Dev1\";DeviceClass=\"Test\";SiteName=\"Lab\";Pulse=60000;", "wait 60")) {
            Screens.ownTask(app, EnrollmentActivity.class);
            host.launch();
            Injector injector = AgentHost.injector();
            host.runFor(1);

            // the stand-in server speaks without TLS (the host's setting, as a setup file would give it)
            injector.getInstance(SettingsStorage.class).putValue(SettingsKey.forNameAndKey("Comm", "TLS"), SettingsValue.fromString("0"));
            host.perform("type EnrollmentIdField 127.0.0.1:" + server.port());
            host.perform("tap EnrollmentBtn");
            assertEquals(View.VISIBLE, host.view("EnrollmentSiteName").getVisibility());

            host.perform("tap EnrollmentBtn");
            host.runFor(0.5);
            assertEquals(app.getString(StringResourceIds.EnrollmentMissingSiteName), ShadowToast.getTextOfLatestToast());

            host.perform("type EnrollmentSiteName Lab");
            host.perform("type EnrollmentDeviceClass Test");
            host.perform("tap EnrollmentBtn");
            SettingsStorage settings = injector.getInstance(SettingsStorage.class);
            assertEquals("127.0.0.1:" + server.port(),
                    settings.getValue(AgentConstants.DEPLOY_SERVER_1_SETTING).getString().orNull());
            assertEquals("Lab", settings.getValue(AgentConstants.SITE_NAME_SETTING).getString().orNull());

            assertTrue("progress shown", ShadowDialog.getLatestDialog().isShowing());

            AgentManager agent = injector.getInstance(AgentManager.class);
            for (int i = 0; i < 60 && (ShadowDialog.getLatestDialog().isShowing() || !agent.isRegistered()); i++) {
                host.runFor(0.5);
            }
            assertFalse("progress closed on the device-ready result", ShadowDialog.getLatestDialog().isShowing());
            assertTrue(agent.isRegistered());
            host.launch();
            host.runFor(1);
            assertTrue("an enrolled agent opens on Main: " + host.top(), host.top() instanceof Main);
            assertEquals(1, server.received(22).size());
        }
    }

    private String text(String id) {
        return ((TextView) host.view(id)).getText().toString();
    }
}

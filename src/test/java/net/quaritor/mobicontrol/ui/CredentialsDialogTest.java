package net.quaritor.mobicontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.EditText;
import com.google.inject.Injector;
import net.quaritor.comm.AgentConstants;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.pendingaction.PendingAction2;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.snapshot2.ServerSession;
import net.quaritor.mobicontrol.ui.enrollment.EnrollmentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The server asks for credentials while enrolling (result 308): the dialog's user name and password go to the connection; cancel drops the enrollment. */
@RunWith(RobolectricTestRunner.class)
public class CredentialsDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Launcher.Host host = new Launcher.Host(app);

    @Test
    public void credentialsGoToTheConnectionAndEnrollmentContinues() throws Exception {
        // The server answers the first device info with result 308, asking for credentials, and
        // then waits.
        try (ServerSession server = new ServerSession("expect 22 60", "error 308", "wait 60")) {
            Injector injector = enrollUntilAsked(server);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(ViewIds.txtLogin)).setText("alice");
            ((EditText) dialog.findViewById(ViewIds.txtPassword)).setText("secret");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.runFor(1);

            // Only the user name is read back here.
            assertEquals("alice", injector.getInstance(AgentManager.class).getUserName());
            // The deploy server setting stays set only if the enrollment goes on, since cancelling
            // clears it.
            assertTrue("the enrollment goes on", injector.getInstance(SettingsStorage.class)
                    .getValue(AgentConstants.DEPLOY_SERVER_1_SETTING).getString().isPresent());
            assertFalse("the server-authentication pending action is done",
                    injector.getInstance(PendingActionManager.class).hasActionsOfType(PendingAction2.DS_AUTH));
        }
    }

    @Test
    public void cancelDropsTheEnrollment() throws Exception {
        try (ServerSession server = new ServerSession("expect 22 60", "error 308", "wait 60")) {
            Injector injector = enrollUntilAsked(server);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            host.runFor(1);

            // Cancelling clears the deploy server and leaves the agent unregistered.
            assertFalse(injector.getInstance(SettingsStorage.class).getValue(AgentConstants.DEPLOY_SERVER_1_SETTING).getString().isPresent());
            assertFalse(injector.getInstance(AgentManager.class).isRegistered());
        }
    }

    private Injector enrollUntilAsked(ServerSession server) throws Exception {
        Screens.ownTask(app, EnrollmentActivity.class);
        host.launch();
        Injector injector = AgentHost.injector();
        host.runFor(1);
        // TLS is turned off before enrolling, so the agent connects in plain TCP to the session's
        // socket.
        injector.getInstance(SettingsStorage.class).putValue(SettingsKey.forNameAndKey("Comm", "TLS"), SettingsValue.fromString("0"));
        // Enrollment takes two steps, the address and then the site name, each confirmed with the
        // same button.
        host.perform("type EnrollmentIdField 127.0.0.1:" + server.port());
        host.perform("tap EnrollmentBtn");
        host.perform("type EnrollmentSiteName Lab");
        host.perform("tap EnrollmentBtn");
        // At most 60 half-second steps for the server's 308 to bring up the credentials screen.
        for (int i = 0; i < 60 && !(host.top() instanceof AuthCredentialsDialogActivity); i++) {
            host.runFor(0.5);
        }
        assertTrue(String.valueOf(host.top()), host.top() instanceof AuthCredentialsDialogActivity);
        return injector;
    }
}

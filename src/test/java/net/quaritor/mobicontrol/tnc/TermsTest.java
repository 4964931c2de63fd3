package net.quaritor.mobicontrol.tnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AlertDialog;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pendingaction.PendingAction2;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.script.Command;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommands;
import net.quaritor.mobicontrol.servicecontroller.ServiceCommand;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.ui.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Terms and conditions from the program's start: the TC flag, the pending action, the terms screen. */
@RunWith(RobolectricTestRunner.class)
public class TermsTest {

    /**
     * The link is stored as TCLink and expected back as the URL the terms screen loads.
     */
    private static final String LINK = "http://127.0.0.1/terms.html";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Launcher.Host host = new Launcher.Host(app);
    /**
     * The list is copy-on-write because bus listeners may add to it while sent() iterates.
     */
    private final List<Message2> control = new CopyOnWriteArrayList<>();
    private Injector injector;

    /** An enrolled device whose server set the terms as pending; {@code apply TC} as the server's script sends it. */
    private TcStore pendingTerms() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        try (Writer out = new FileWriter(new File(dir, "setup.ini"))) {
            // This setup file alone gives the enrolled device the tests start from.
            out.write("[Connection]\nDeploySvr1=127.0.0.1:1\n[Info]\nSiteName=Site\n[Device]\nDeviceName=Device1\n");
        }
        host.launch();
        injector = AgentHost.injector();
        host.runFor(0.5);
        // The listener is registered after launch and before apply TC, so every Control message
        // from the terms flow is captured.
        injector.getInstance(MessageBus.class).registerListener("net.quaritor.mobicontrol.service.Control", control::add);
        SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        // The flag and the link have to be stored before apply TC reads them. With them, the terms
        // end up pending.
        settings.putValue(SettingsKey.forNameAndKey("Info", "TCFlag"), SettingsValue.fromInt(2));
        settings.putValue(SettingsKey.forNameAndKey("Device", "TCLink"), SettingsValue.fromString(LINK));
        Map<String, Command> commands = injector.getInstance(Key.get(new TypeLiteral<Map<String, Command>>() {}, ScriptCommands.class));
        // The command is called directly from the script command map, the way a server script
        // would run it.
        assertEquals(CommandResult.success(), commands.get("apply").execute(new String[] {"TC"}));
        AgentHost.settle(injector);
        host.runFor(1);
        return injector.getInstance(TcStore.class);
    }

    /** The user taps the terms entry in the pending-action list: its message is sent. */
    private TcActivity tapPendingTerms() throws Exception {
        PendingActionManager pending = injector.getInstance(PendingActionManager.class);
        // The first TC entry's own message is sent, as tapping it in the list would do.
        injector.getInstance(MessageBus.class).sendMessage(pending.getActionsByType(PendingAction2.TC_TYPE).get(0).getMessage());
        AgentHost.settle(injector);
        host.runFor(0.5);
        assertTrue("top: " + host.top(), host.top() instanceof TcActivity);
        return (TcActivity) host.top();
    }

    private boolean sent(ServiceCommand command) {
        for (Message2 m : control) {
            // Commands are matched by their enum name as the message action.
            if (m.isAction(command.name())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pendingTermsAreAcceptedFromThePendingAction() throws Exception {
        TcStore store = pendingTerms();
        PendingActionManager pending = injector.getInstance(PendingActionManager.class);
        assertTrue(pending.hasActionsOfType(PendingAction2.TC_TYPE));
        assertEquals(TcState.PENDING_FOR_ACCEPTANCE, store.getState());

        TcActivity terms = tapPendingTerms();
        assertEquals(LINK, shadowOf((WebView) host.view("tnc_content_textview")).getLastLoadedUrl());
        // The accept button stays disabled until the checkbox is ticked.
        assertFalse(host.view("tnc_accept_button").isEnabled());
        ((CheckBox) host.view("tnc_checkbox")).setChecked(true);
        host.perform("tap tnc_accept_button");
        AgentHost.settle(injector);
        host.runFor(0.5);

        // Accepting closes the screen, records the decision time, removes the pending action and
        // resends the device info.
        assertTrue(terms.isFinishing());
        assertEquals(TcState.ACCEPTED, store.getState());
        assertTrue(store.getDecisionDatetimeLong() > 0);
        assertFalse(pending.hasActionsOfType(PendingAction2.TC_TYPE));
        assertTrue(sent(ServiceCommand.SEND_DEVICEINFO));
        assertTrue("top: " + host.top(), host.top() instanceof Main);
    }

    @Test
    public void rejectDuringFirstEnrollmentUnenrolls() throws Exception {
        TcStore store = pendingTerms();
        // Terms arriving during enrollment count as first-enrollment pending, and rejecting them
        // then unenrolls the agent.
        assertEquals(TcStatus.FIRST_ENROLLMENT_TC_PENDING, store.getAgentState());

        tapPendingTerms();
        host.perform("tap tnc_reject_button");
        AgentHost.settle(injector);

        // (the unenrolment then wipes the agent, the stored terms state with it)
        assertTrue(sent(ServiceCommand.UNENROLL_AGENT));
        assertTrue(sent(ServiceCommand.SETTINGS_REQUIRED));
    }

    @Test
    public void rejectAfterEnrollmentRecordsTheRejection() throws Exception {
        TcStore store = pendingTerms();
        // An earlier acceptance is set, so the new terms count as post-enrollment.
        store.setAgentState(TcStatus.POST_ENROLLMENT_TC_ACCEPTED);

        TcActivity terms = tapPendingTerms();
        // Opening the screen has already moved the state from accepted to pending.
        assertEquals(TcStatus.POST_ENROLLMENT_TC_PENDING, store.getAgentState());
        // Back counts as a rejection.
        host.perform("back");
        AgentHost.settle(injector);

        assertTrue(terms.isFinishing());
        assertEquals(TcState.REJECTED, store.getState());
        assertEquals(TcStatus.POST_ENROLLMENT_TC_REJECTED, store.getAgentState());
        assertTrue(sent(ServiceCommand.SEND_DEVICEINFO));
        // After enrollment, a rejection is only reported and does not unenroll the agent.
        assertFalse(sent(ServiceCommand.UNENROLL_AGENT));
    }

    @Test
    public void aLoadErrorShowsTheErrorDialog() throws Exception {
        pendingTerms();
        TcActivity terms = tapPendingTerms();

        WebView web = (WebView) host.view("tnc_content_textview");
        // This simulates the WebView failing to load the link.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", LINK);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(net.quaritor.mobicontrol.resources2.StringResourceIds.tc_content_fetch_error),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is idled so that work posted by the click runs before the finish check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(terms.isFinishing());
    }
}

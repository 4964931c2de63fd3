package net.quaritor.mobicontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListView;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messages.MessageManager;
import net.quaritor.mobicontrol.snapshot2.ServerSession;
import org.robolectric.shadows.ShadowDialog;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;
import com.google.inject.Injector;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.ui.contentmanagement.ContentLibraryFragment;
import net.quaritor.mobicontrol.ui.deviceconfiguration.DeviceConfigurationFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Main: device details, the side menu with its parts, and the device-details rows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class MainScreenTest {

    // The Robolectric application of this test; each test starts from a fresh one.
    private final Application app = RuntimeEnvironment.getApplication();
    private final Launcher.Host host = new Launcher.Host(app);

    @Test
    public void mainOpensOnDeviceDetailsAndTheMenuOpensEachPart() throws Exception {
        Main main = start();
        assertTrue(fragment(main) instanceof DeviceConfigurationFragment);
        assertEquals("Device1", ((TextView) host.view("device_name")).getText().toString());
        assertEquals(app.getString(StringResourceIds.device_details_title), title());

        ListView menu = (ListView) host.view("menu");
        // Menu positions 0 to 4 pair with the titles below by index. Position 0, the app catalog,
        // has no fragment class to check, so only its title is compared.
        Class<?>[] parts = {null, ContentLibraryFragment.class, MessageCenterFragment.class, DeviceConfigurationFragment.class,
                SupportFragment.class};
        int[] titles = {StringResourceIds.app_catalog_title, StringResourceIds.content_management_title,
                StringResourceIds.message_center_title, StringResourceIds.device_details_title, StringResourceIds.support_title};
        for (int i = 0; i < parts.length; i++) {
            shadowOf(menu).performItemClick(i);
            // Lets the fragment switch run before the shown fragment and title are read.
            host.runFor(0.3);
            if (parts[i] != null) {
                assertTrue(i + ": " + fragment(main), parts[i].isInstance(fragment(main)));
            }
            assertEquals(app.getString(titles[i]), title());
        }
    }

    @Test
    public void deviceDetailsRowsConnectOfferReEnrollAndOpenTheEventLogWithItsReportExport() throws Exception {
        Main main = start();
        Injector injector = AgentHost.injector();
        final List<String> commands = new CopyOnWriteArrayList<>();
        // Records every action sent to the service control address, so a tap can be checked by the
        // command it sends.
        injector.getInstance(MessageBus.class).register("net.quaritor.mobicontrol.service.Control", m -> commands.add(m.getAction()));
        ListView rows = ((DeviceConfigurationFragment) fragment(main)).getListView();

        // Row 3 is the agent status. The setup's server port has nothing listening, so the agent
        // is disconnected and the tap asks to connect.
        Screens.row(rows, 3).performClick();
        AgentHost.settle(injector);
        assertTrue("agent status tapped while disconnected: " + commands, commands.contains("CONNECT_SILENT"));

        // Row 11 opens the event log in place of the device details.
        Screens.row(rows, 11).performClick();
        host.runFor(0.5);
        assertTrue(String.valueOf(fragment(main)), fragment(main) instanceof EventLogFragment);
        ExpandableListView events = (ExpandableListView) host.view("event_list");
        assertTrue("the journal's days", events.getExpandableListAdapter().getGroupCount() > 0);
        View export = host.view("btnExportDebugReport");
        export.performClick();
        // The button stays disabled while the export runs, and comes back whether the report went
        // out or failed.
        assertFalse(export.isEnabled());
        // Waits at most 60 × 0.5 = 30 simulated seconds.
        for (int i = 0; i < 60 && !export.isEnabled(); i++) {
            host.runFor(0.5);
        }
        assertTrue("the report went out or failed, and the button is back", export.isEnabled());

        // Position 3 shows device details again in a new fragment, so its list is fetched again
        // below.
        shadowOf((ListView) host.view("menu")).performItemClick(3);
        host.runFor(0.3);
        rows = ((DeviceConfigurationFragment) fragment(main)).getListView();
        // A long press on row 2 asks to re-enroll, and OK sends the unenroll command.
        Screens.row(rows, 2).performLongClick();
        host.runFor(0.3);
        AlertDialog reEnroll = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(StringResourceIds.str_do_you_want_to_reenroll),
                ((TextView) reEnroll.findViewById(android.R.id.message)).getText().toString());
        reEnroll.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AgentHost.settle(injector);
        assertTrue(commands.toString(), commands.contains("UNENROLL_AGENT"));
    }

    @Test
    public void hiddenGestureOnAgentVersionOpensTheDebugScreen() throws Exception {
        Main main = start();
        ListView rows = ((DeviceConfigurationFragment) fragment(main)).getListView();
        // Row 5 shows the agent version. Three long presses on it are the gesture.
        View version = Screens.row(rows, 5);
        for (int i = 0; i < 3; i++) {
            version.performLongClick();
        }
        // Gives the debug activity at most 20 × 0.5 = 10 simulated seconds to open.
        for (int i = 0; i < 20 && !(host.top() instanceof DebugActivity); i++) {
            host.runFor(0.5);
        }
        assertTrue(String.valueOf(host.top()), host.top() instanceof DebugActivity);
    }

    @Test
    public void serverMessageBoxTimesOutAndTheMessageCenterOpensAndDeletesIt() throws Exception {
        Main main = start();
        Injector injector = AgentHost.injector();
        // The box's timer is 2 seconds. The 3 seconds run below are past it.
        ServerSession.script(injector, "showmessagebox \"Hello there\" 2");
        host.runFor(0.5);
        assertTrue(String.valueOf(host.top()), host.top() instanceof MessageBoxDialogActivity);
        host.runFor(3);
        assertTrue("closed by its timeout: " + host.top(), host.top() instanceof Main);

        // Position 2 is the message center. The box that timed out is kept there as its one
        // message.
        shadowOf((ListView) host.view("menu")).performItemClick(2);
        host.runFor(0.3);
        ListView messages = ((MessageCenterFragment) fragment(main)).getListView();
        assertEquals(1, messages.getAdapter().getCount());
        shadowOf(messages).performItemClick(0);
        host.runFor(0.3);
        assertEquals("Hello there", ((TextView) host.view("message_body")).getText().toString());
        // The settings button asks to delete the open message, and the dialog's positive button
        // confirms.
        host.view("title_settings_button").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runFor(0.3);
        assertTrue(fragment(main) instanceof MessageCenterFragment);
        assertEquals(0, ((MessageCenterFragment) fragment(main)).getListView().getAdapter().getCount());

        // Two boxes with no timer. Each stays open until finished, so the loop closes them one by
        // one.
        ServerSession.script(injector, "showmessagebox one NO_TIMER\nshowmessagebox two NO_TIMER");
        host.runFor(0.5);
        while (host.top() instanceof MessageBoxDialogActivity) {
            host.top().finish();
            host.runFor(0.3);
        }
        // Leaving for device details and coming back reloads the message center, so both new
        // messages are listed.
        shadowOf((ListView) host.view("menu")).performItemClick(3);
        shadowOf((ListView) host.view("menu")).performItemClick(2);
        host.runFor(0.3);
        assertEquals(2, ((MessageCenterFragment) fragment(main)).getListView().getAdapter().getCount());
        // From the list, the same delete empties every message. This is checked in the message
        // manager rather than on screen.
        host.view("title_settings_button").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runFor(0.3);
        assertTrue(injector.getInstance(MessageManager.class).getMessages().isEmpty());
    }

    // A registered setup file makes the launch open Main. One simulated second lets the start
    // finish.
    private Main start() throws Exception {
        Screens.registeredSetup();
        host.launch();
        AgentHost.injector();
        host.runFor(1);
        assertTrue(String.valueOf(host.top()), host.top() instanceof Main);
        return (Main) host.top();
    }

    private static Fragment fragment(Main main) {
        // Main shows each part in this container, so the fragment found here is the part on
        // screen.
        return main.getSupportFragmentManager().findFragmentById(ViewIds.contentFragment);
    }

    private String title() {
        return ((TextView) host.view("title")).getText().toString();
    }
}

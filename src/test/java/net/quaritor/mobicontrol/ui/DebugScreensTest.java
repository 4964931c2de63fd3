package net.quaritor.mobicontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import com.google.inject.Injector;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The debug screen: the database screen with its settings editor, wiping the database, and the SD card state. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Launcher.Host host = new Launcher.Host(app);

    @Test
    public void statusOpensTheDatabaseWhereASettingIsEditedAndClearWipesTheAgent() throws Exception {
        Screens.registeredSetup();
        host.launch();
        Injector injector = AgentHost.injector();
        host.runFor(1);
        app.startActivity(new android.content.Intent(app, DebugActivity.class).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK));
        host.pump();
        assertTrue(String.valueOf(host.top()), host.top() instanceof DebugActivity);
        assertTrue(((android.widget.TextView) host.view("debug_package_name")).getText().toString().endsWith(app.getPackageName()));

        host.perform("tap debug_status");
        assertTrue(String.valueOf(host.top()), host.top() instanceof DatabaseActivity);
        ListView rows = (ListView) host.view("listviewLog");
        int device = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (String.valueOf(rows.getAdapter().getItem(i)).startsWith("Device.DeviceName = ")) {
                device = i;
            }
        }
        assertTrue("the settings are listed", device >= 0);
        shadowOf(rows).performItemClick(device);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText value = (EditText) shadowOf(edit).getView();
        assertEquals("Device1", value.getText().toString());
        value.setText("Renamed");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runFor(0.3);
        SettingsStorage settings = injector.getInstance(SettingsStorage.class);
        assertEquals("Renamed", settings.getValue(SettingsKey.forNameAndKey("Device", "DeviceName")).getString().orNull());

        host.perform("back");
        host.runFor(0.3);
        assertTrue(String.valueOf(host.top()), host.top() instanceof DebugActivity);
        host.perform("tap debug_clear_db");
        for (int i = 0; i < 20 && injector.getInstance(AgentManager.class).isRegistered(); i++) {
            host.runFor(0.5);
        }
        assertFalse("the wipe unregisters the agent", injector.getInstance(AgentManager.class).isRegistered());
    }

    @Test
    public void sdCardSpinnerSelectsTheCardState() throws Exception {
        // API 35 as it is: no mount service, so the card state is unknown
        Screens.registeredSetup();
        host.launch();
        host.runFor(3);
        app.startActivity(new android.content.Intent(app, DebugActivity.class).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK));
        host.pump();
        assertTrue(String.valueOf(host.top()), host.top() instanceof DebugActivity);
        Spinner spinner = (Spinner) host.view("spinnerSDCard");
        assertEquals(SdCardSpinnerAdapter.SpinerState.SPINNER_UNKNOWN.ordinal(), spinner.getSelectedItemPosition());
        assertEquals("* Unknown ()", ((android.widget.TextView) spinner.getSelectedView()).getText().toString());
    }
}

package net.quaritor.mobicontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import com.google.inject.Injector;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.Launcher;
import net.quaritor.mobicontrol.admin.AdminModeDirector;
import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.snapshot2.ServerSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The device admin screen, then administrator mode from Main's menu with its password dialog. */
@RunWith(RobolectricTestRunner.class)
public class AdminScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Launcher.Host host = new Launcher.Host(app);

    @Test
    public void deviceAdminScreenThenAdminModeWithThePassword() throws Exception {
        Screens.registeredSetup();
        host.launch();
        Injector injector = AgentHost.injector();
        host.runFor(1);
        // The admin password has to be in secure settings before the mode dialog checks it.
        assertTrue(ServerSession.script(injector, "writesecureprofstring auth adminpassword s3cret").isSuccessful());

        host.perform("activity net.quaritor.mobicontrol.DEVICE_ADMIN");
        assertTrue(String.valueOf(host.top()), host.top() instanceof ActivateAdminActivity);
        ActivateAdminActivity screen = (ActivateAdminActivity) host.top();
        // The screen asks the system for admin rights with a result request. The request is only
        // captured here and no system screen runs.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, asked.getAction());
        // the user accepts on the system screen
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, DeviceAdminAdapter.class));
        // The admin is made active on the policy manager before the result is delivered, so the
        // screen finds it active on RESULT_OK.
        shadowOf(screen).receiveResult(asked, android.app.Activity.RESULT_OK, null);
        host.runFor(0.5);
        assertTrue(injector.getInstance(DeviceAdministrationManager.class).isAdminActive());
        assertTrue(host.top() instanceof Main);

        // The wrong password comes first and gives a toast while admin mode stays off. The dialog
        // is then opened again for the right one.
        openModeButtonFromMenu();
        password("wrong");
        assertEquals(app.getString(StringResourceIds.lockdown_invalid_password), ShadowToast.getTextOfLatestToast());
        AdminModeDirector director = injector.getInstance(AdminModeDirector.class);
        assertFalse(director.isAdminMode());

        openModeButtonFromMenu();
        password("s3cret");
        assertTrue(director.isAdminMode());
    }

    private void openModeButtonFromMenu() throws Exception {
        host.perform("menu");
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The menu is a PopupWindow, so the entry is clicked through its content view.
        popup.getContentView().findViewById(ViewIds.adminmode).performClick();
        host.runFor(0.5);
        assertTrue(String.valueOf(host.top()), host.top() instanceof AdminModeDialogActivity);
    }

    private void password(String text) throws Exception {
        // This takes the newest dialog, the one the mode activity has just shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ViewIds.password)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Time is run on both sides of settle, so the effects of the password check land before
        // the asserts.
        host.runFor(1);
        AgentHost.settle(AgentHost.injector());
        host.runFor(0.5);
    }
}

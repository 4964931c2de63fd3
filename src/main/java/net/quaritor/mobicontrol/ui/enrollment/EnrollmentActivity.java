/*
 * Runs the enrollment screen. On creation it injects its dependencies and inflates the layout.
 * When running as the installer app, it also swaps the logo and connects at once if the agent is
 * already registered. It then hands itself to the controller and to the form, and the form reports
 * back through the listener methods, which all forward to the controller. After every resume it
 * runs, in order, a compatibility-mode check, a primary-user check, a competing-agent check
 * (installer only) and an unenrolled-by-admin notice. Several of these dialogs can finish the
 * activity. The hardware menu key toggles a popup menu that adds an event log entry.
 */
package net.quaritor.mobicontrol.ui.enrollment;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.a.comm.CommunicationManager;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.appinfo.PackageResolver;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.mdmconfig.AgentConfiguration;
import net.quaritor.mobicontrol.mdmconfig.ApiConfiguration;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.multiuser.PrimaryUserGuard;
import net.quaritor.mobicontrol.resources2.DrawableIds;
import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.ui.EventLogActivity;
import net.quaritor.mobicontrol.ui.dialog.SafeDialog;
import net.quaritor.mobicontrol.ui.widget.PopupMenu;
import net.quaritor.ssl.TrustDialogManager;

/**
 * Implements the form listener so that the form can report validation errors and chosen enrollment
 * types back here; each callback goes straight to the controller.
 */
public class EnrollmentActivity extends Activity implements EnrollmentFormListener {

    /**
     * Receives the lifecycle calls onCreate, onResume, onPause, onSaveInstanceState and
     * onBackPressed, so its state follows this activity's lifecycle.
     */
    @Inject
    private EnrollmentForm enrollmentForm;

    @Inject
    private TrustDialogManager userTrustManager;

    @Inject
    private CommunicationManager communicationManager;

    @Inject
    private PackageResolver discoveryManager;

    @Inject
    private AgentConfiguration agentConfiguration;

    /**
     * Bound to this activity in onCreate and released in onDestroy; it also handles back presses
     * and the form's enrollment results.
     */
    @Inject
    private BaseEnrollmentActivityController enrollmentController;

    @Inject
    private AgentManager agentManager;

    @Inject
    private Logger logger;

    @Inject
    private PrimaryUserGuard multiUserService;

    @Inject
    DeviceAdministrationManager deviceAdministrationManager;

    /**
     * Built in onCreate by initPopupMenu; dispatchKeyEvent assumes it is already set when the menu
     * key arrives.
     */
    private PopupMenu popupMenu;

    @Override
    protected void onPause() {
        super.onPause();
        enrollmentForm.onPause();
        // getRunningTasks(1) returns at most the top task; an empty list is not logged.
        List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE)).getRunningTasks(1);
        if (!tasks.isEmpty()) {
            // Logs the class name of the top activity plus the ComponentName's hash code, run
            // together with no separator.
            ComponentName componentInfo = tasks.get(0).topActivity;
            logger.debug("Enrollment Activity OnPause:" + componentInfo.getClassName() + componentInfo.hashCode());
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run right after super.onCreate and before anything else, because every step below
        // reads an @Inject field that is still null until now.
        BaseApplication.getInjector().injectMembers(this);

        this.setContentView(LayoutIds.enrollment);

        if (discoveryManager.isInstallerApp()) {
            ((ImageView) findViewById(ViewIds.mobiLogo)).setImageResource(DrawableIds.installerlogo);
            // A registered agent that reaches this screen as the installer connects straight away
            // instead of waiting for the form.
            if (agentManager.isRegistered()) {
                logger.debug("[EnrollmentActivity] Start with McSetup file");
                communicationManager.connect();
            }
        }

        // The controller is set up before the form. The form gets this activity both as its host
        // and as its listener, together with any saved state to restore.
        enrollmentController.onCreate(this);
        enrollmentForm.onCreate(this, savedInstanceState, this);
        initPopupMenu();
        logger.debug("[EnrollmentActivity] onCreate() Intent that started activity:" + getIntent().toString());
    }

    private void initPopupMenu() {
        // Anonymous subclass that keeps the base menu buttons and appends one event log button.
        popupMenu = new PopupMenu(this) {
            @Override
            protected List<Button> onCreatePopupMenu() {
                final List<Button> buttonList = super.onCreatePopupMenu();
                Button eventLogButton = newItem();
                eventLogButton.setText(getString(StringResourceIds.str_tab_log));
                buttonList.add(eventLogButton);
                return buttonList;
            }

            @Override
            protected void onMenuItemSelected(View view) {
                // The base handling runs first. The event log then opens for whatever view was
                // selected, because the view is never checked.
                super.onMenuItemSelected(view);
                startActivity(new Intent(getApplicationContext(), EventLogActivity.class));
            }
        };
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int keyCode = event.getKeyCode();
        final int action = event.getAction();
        boolean consumed = true;
        // Only the release of the menu key toggles the menu and is consumed here. The press of
        // that key, and every other key, go to the default dispatch, whose result is returned.
        if (keyCode == KeyEvent.KEYCODE_MENU && action == KeyEvent.ACTION_UP) {
            popupMenu.togglePopupMenu();
        } else {
            consumed = super.dispatchKeyEvent(event);
        }

        return consumed;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with the trust dialog manager on every resume; onDestroy resets
        // it.
        userTrustManager.setActivity(this);
        enrollmentForm.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        final Intent intent = getIntent();
        logger.debug("[EnrollmentActivity] onPostResume() Intent that started activity:" + intent.toString());
        // These checks run after every resume, not only the first, so a dialog appears again each
        // time its condition still holds. More than one dialog can open at once.
        checkForCompatibilityMode();
        checkMultiUserCompatibility();
        if (discoveryManager.isInstallerApp()) {
            logger.debug("[EnrollmentActivity] This is installer");
            checkForConcurrentGenericAgent();
        }
        checkForUnenrolledByAdmin();
    }

    private void checkForUnenrolledByAdmin() {
        // The notice is shown once: the flag is cleared right after showing it, so the next resume
        // skips this branch.
        if (enrollmentController.isUnEnrolledByAdmin()) {
            final SafeDialog.Builder builder = new SafeDialog.Builder(new ContextThemeWrapper(this,
                    android.R.style.Theme_Translucent_NoTitleBar));
            builder.setMessage(getString(StringResourceIds.unenrolled_by_admin));
            builder.setPositiveButton(StringResourceIds.messagebox_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            // Cleared even though the user has not yet pressed OK; the dialog is already on
            // screen.
            enrollmentController.removeUnenrolledByAdmin();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        enrollmentForm.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onResume, before the controller is torn down.
        userTrustManager.resetActivity(this);
        enrollmentController.onDestroy();
    }

    @Override
    public void onBackPressed() {
        enrollmentController.onBackPressed();
        enrollmentForm.onBackPressed();
    }

    @Override
    public void onValidationError(final String message) {
        enrollmentController.showError(message);
    }

    @Override
    public void onIdEnrollment(final EnrollmentModel model) {
        enrollmentController.onIdEnrollment(model);
    }

    @Override
    public void onDeploymentServerEnrollment(final EnrollmentModel model) {
        enrollmentController.onDeploymentServerEnrollment(model);
    }

    private void showCancelBox() {
        // another agent is present; closing the box finishes the activity
        SafeDialog.Builder builder = new SafeDialog.Builder(new ContextThemeWrapper(this,
                android.R.style.Theme_Translucent_NoTitleBar));
        builder.setMessage(StringResourceIds.detecting_anther_agent_message);
        builder.setPositiveButton(StringResourceIds.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create().show();
    }

    private void checkForConcurrentGenericAgent() {
        // Reached only from onPostResume for the installer app; the dialog it shows lets the user
        // only close the screen.
        if (discoveryManager.hasInstalledPackage()) {
            logger.debugFormat("[EnrollmentActivity] Show cancel box another agent has been installed %s", discoveryManager.getInstalledPackageName());
            showCancelBox();
        }
    }

    private void checkForCompatibilityMode() {
        // in compatibility mode, offer to close or to uninstall the agent
        final ApiConfiguration config = agentConfiguration.getApiConfiguration();
        if (config.isActiveMdm(KnownMdm.COMPATIBILITY)) {
            logger.debug("Compatibility mode found, launching message box " + getClass().toString());
            // The value from getOptions() is passed to the dialog as its message.
            showSafeDialog(config.getOptions());
        }
    }

    private void showSafeDialog(final int message) {
        final net.quaritor.mobicontrol.ui.dialog.SafeDialog.Builder builder = new net.quaritor.mobicontrol.ui.dialog.SafeDialog.Builder(
                new ContextThemeWrapper(this, android.R.style.Theme_Translucent_NoTitleBar));
        builder.setMessage(message);
        builder.setPositiveButton(StringResourceIds.messagebox_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // OK simply leaves the screen; the agent stays installed.
                finish();
            }
        });
        builder.setNegativeButton(StringResourceIds.str_uninstallApp, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // An active device administrator cannot be uninstalled, so admin rights are
                // dropped first when they are held.
                if (deviceAdministrationManager.isAdminActive()) {
                    deviceAdministrationManager.disableAdmin();
                }
                // Builds a "package:" URI for this app's own package name; ACTION_DELETE then
                // opens the system uninstall prompt for it.
                Uri packageUri = Uri.parse(String.format("package:%s", getPackageName()));
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                startActivity(uninstallIntent);
            }
        });
        builder.show();
    }

    private void checkMultiUserCompatibility() {
        // Secondary users get a dialog. Close calls cancel(), which fires the cancel listener, so
        // both Close and a Back cancel end the activity.
        if (!multiUserService.isPrimaryUser()) {
            SafeDialog.Builder builder = new SafeDialog.Builder(new ContextThemeWrapper(this,
                    android.R.style.Theme_Translucent_NoTitleBar));
            builder.setMessage(StringResourceIds.non_primary_user_not_supported);
            builder.setPositiveButton(StringResourceIds.close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.show();
        }
    }
}

/*
 * Runs the agent enrollment screen's progress dialog and connection timeout on top of the shared
 * flow in BaseEnrollmentActivityController. When a connect starts, handleProgress shows an
 * indeterminate dialog and posts a delayed message to closeHandler. If that message fires first,
 * it asks the service to unenroll, cancels the dialog and shows a timeout error. The success,
 * failure, authentication and cancel paths remove the pending timer and dismiss or cancel the
 * dialog. monitorProgressDialog records whether the dialog should be visible, so a later onCreate
 * can show it again. On success it opens Main, then queues a TcPendingItem when tcStorage is
 * pending, or otherwise a device-admin pending action.
 */
package net.quaritor.mobicontrol.ui.enrollment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import net.quaritor.comm.SyncResult;
import net.quaritor.comm.connection.state.MobiControlStateMachine;
import net.quaritor.deployment.ConnectionSettings;
import net.quaritor.deployment.DeploymentServerList;
import net.quaritor.mobicontrol.admin.DeviceAdminPendingAction;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.servicecontroller.ServiceCommand;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.snapshot2.DeviceSettings;
import net.quaritor.mobicontrol.tnc.TcPendingItem;
import net.quaritor.mobicontrol.tnc.TcStore;
import net.quaritor.mobicontrol.ui.Main;
import net.quaritor.mobicontrol.ui.dialog.SafeProgressDialog;

public class AgentEnrollmentActivityController extends BaseEnrollmentActivityController {
    /**
     * True while a connect attempt is under way. handleProgress sets it, the paths that end or
     * abandon the attempt clear it, and onCreate reads it to decide whether to re-show the new
     * dialog.
     */
    final AtomicBoolean monitorProgressDialog = new AtomicBoolean(false);
    SafeProgressDialog safeProgressDialog;
    private final TcStore tcStorage;
    private final PendingActionManager pendingActionManager;
    private final DeviceAdministrationManager deviceAdministrationManager;
    /**
     * Created in onCreate, so setDisconnectionTimer, removeExistentDisconnectionTimer and
     * therefore cancelProgressDialog must not run before onCreate. Only message what=0 is used, as
     * the single disconnection timer.
     */
    private Handler closeHandler;

    @Inject
    public AgentEnrollmentActivityController(final MessageBus messageBus,
                                             final Logger logger,
                                             final DeviceSettings snapshot,
                                             final ConnectionSettings connectionSettings,
                                             final SettingsStorage settingsStorage,
                                             final AgentManager agentManager,
                                             final TcStore tcStorage,
                                             final PendingActionManager pendingActionManager,
                                             final DeviceAdministrationManager deviceAdministrationManager,
                                             final MobiControlStateMachine stateMachine) {
        super(messageBus, logger, snapshot, connectionSettings, settingsStorage, agentManager, stateMachine);
        this.tcStorage = tcStorage;
        this.pendingActionManager = pendingActionManager;
        this.deviceAdministrationManager = deviceAdministrationManager;
    }

    @Override
    protected void onCancelEnrollment() {
        // Remove the timer first so a timeout cannot fire and report an error after the user has
        // already cancelled.
        removeExistentDisconnectionTimer();
        getConnectionSettings().clearSettings();
        if (safeProgressDialog != null) {
            safeProgressDialog.cancel();
        }
    }

    @Override
    public void onCreate(final Activity activity) {
        super.onCreate(activity);
        safeProgressDialog = createProgressDialog();
        // A Handler built with no Looper argument binds to the calling thread's looper, so the
        // timeout body runs on the thread that ran onCreate and can touch the dialog directly.
        closeHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                getLogger().warning("[AgentEnrollmentActivityController][onCreate] Connection timeout expired, disconnecting...");
                getMessageBus().sendMessage(ServiceCommand.UNENROLL_AGENT.asMessage());
                safeProgressDialog.cancel();
                // Cleared so that a later onCreate does not bring back the dialog for the
                // abandoned attempt.
                monitorProgressDialog.getAndSet(false);
                showError(StringResourceIds.EnrollmentConnectionTimeout);
            }
        };

        // If an attempt was still in progress when onCreate last ran, show the freshly built
        // dialog so the user still sees progress.
        if (monitorProgressDialog.get()) {
            safeProgressDialog.show();
        }
    }

    @Override
    protected void handleSslUserAuthMode() {
        removeExistentDisconnectionTimer();
    }

    @Override
    public void onDestroy() {
        cancelProgressDialog();
        unregisterListeners();
    }

    @Override
    protected void handleProgress(final boolean starting) {
        // The timeout budget is 30000 ms per known server, e.g. 3 servers give 90000 ms, and an
        // empty list still gives 30000 ms through getServerCount. Only a starting call recomputes
        // it. A resume with starting false, sent after the auth dialog succeeds, keeps the current
        // value, such as the Active Directory timeout set in handleAuthentication.
        final int defaultConnectionTimeout = 30000;
        getLogger().warningFormat("[AgentEnrollmentActivityController][handleFailure] timeout %s", defaultConnectionTimeout);
        if (starting) {
            final int timeout = getServerCount() * defaultConnectionTimeout;
            setConnectionTimeout(timeout);
            getLogger().debugFormat("[AgentEnrollmentActivityController][handleFailure] timeout is set to: %s", timeout);
        }

        // Skip showing when there is no activity or it is finishing. The flag below is still set,
        // so a later onCreate shows the dialog.
        if ((getParent() != null) && !getParent().isFinishing()) {
            safeProgressDialog.show();
        }
        monitorProgressDialog.getAndSet(true);
        setDisconnectionTimer();
    }

    /**
     * Posts message 0 to fire after the current connectionTimeout in milliseconds.
     * restDisconnectionTime removes the old message before calling this.
     */
    protected void setDisconnectionTimer() {
        closeHandler.sendEmptyMessageDelayed(0, getConnectionTimeout());
    }

    private int getServerCount() {
        final DeploymentServerList serverList = getConnectionSettings().getAllServers();

        // An empty server list counts as one server, so the computed timeout is never zero.
        return serverList.size() == 0 ? 1 : serverList.size();
    }

    @Override
    protected void handleSuccess() {
        // Clear the flag before dismissing; cancelProgressDialog also removes the pending timeout
        // before the screen switches.
        monitorProgressDialog.getAndSet(false);
        cancelProgressDialog();

        switchActivity();
    }

    @Override
    protected void handleFailure(final String message) {
        getLogger().warning("[AgentEnrollmentActivityController][handleFailure] start handel Failure");
        monitorProgressDialog.getAndSet(false);
        cancelProgressDialog();
        showError(message);
        getLogger().debugFormat("[AgentEnrollmentActivityController][handleFailure] number of server is: %s", getServerCount());
        // Resets the budget to 30000 ms per server for the next attempt, replacing any Active
        // Directory timeout. This override does not call the base version, so user trust mode is
        // left as it is.
        setConnectionTimeout(getServerCount() * 30000);
    }

    @Override
    protected void restDisconnectionTime() {
        // Called when the enrollment server answers with SYNC_ENROLLMENT_OK. It drops the running
        // countdown and starts a fresh one, recomputed from the current server list.
        removeExistentDisconnectionTimer();
        final int defaultConnectionTimeout = 30000;
        getLogger().warningFormat("[AgentEnrollmentActivityController][restDisconnectionTime] number of server is: %s", getServerCount());
        setConnectionTimeout(getServerCount() * defaultConnectionTimeout);
        setDisconnectionTimer();
    }

    @Override
    protected void handleAuthentication(final SyncResult result) {
        // Hide the dialog and stop the timer while the user authenticates. The longer Active
        // Directory timeout is armed later, when handleProgress(false) calls
        // setDisconnectionTimer.
        monitorProgressDialog.getAndSet(false);
        cancelProgressDialog();
        setConnectionTimeoutForActiveDirectory();
    }


    @Override
    protected void resetConfigurationSettings() {
        super.resetConfigurationSettings();
        // Also drops every queued pending action, so a new enrollment starts without leftovers.
        pendingActionManager.deleteAllActions();
    }

    private SafeProgressDialog createProgressDialog() {
        final SafeProgressDialog progressDialog = new SafeProgressDialog(getParent());
        progressDialog.setMessage(getParent().getString(StringResourceIds.EnrollmentProgressText));
        // The dialog cannot be dismissed by back or an outside touch on its own; the back key is
        // handled explicitly by the key listener below.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(true);
        // When the dialog is cancelled, clear the flag and tell the service to drop the connection
        // silently.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                monitorProgressDialog.getAndSet(false);
                getMessageBus().sendMessage(ServiceCommand.DISCONNECT_SILENT.asMessage());
            }
        });

        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                boolean result = false;
                // Back is consumed by returning true. onBackPressed in the base resets
                // configuration and sends DISCONNECT_SILENT; other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    monitorProgressDialog.getAndSet(false);
                    cancelProgressDialog();
                    onBackPressed();
                    result = true;
                }

                return result;
            }
        });

        return progressDialog;
    }

    /**
     * Timer removal happens on the calling thread, while the dismissal is posted with
     * runOnUiThread. This lets message-bus handlers call it from any thread, and needs getParent()
     * to be non-null.
     */
    final synchronized void cancelProgressDialog() {
        removeExistentDisconnectionTimer();

        getParent().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                safeProgressDialog.dismiss();
            }
        });
    }

    private void removeExistentDisconnectionTimer() {
        // Removes only what=0 messages, which is the one kind setDisconnectionTimer posts.
        closeHandler.removeMessages(0);
    }

    /**
     * Starts Main with app_starting set to true and finishes the enrollment activity. The pending
     * actions queued afterwards still use that activity as their context.
     */
    private void switchActivity() {
        final Intent intent = new Intent(getParent(), Main.class);
        intent.putExtra("app_starting", true);
        getParent().startActivity(intent);
        getParent().finish();

        if (tcStorage.isPending()) {
            pendingActionManager.addAction(new TcPendingItem(getParent()));
        } else {
            requestDeviceAdmin();
        }
    }

    private void requestDeviceAdmin() {
        // Queued only when device admin is not already active.
        if (!deviceAdministrationManager.isAdminActive()) {
            getLogger().debugFormat("[%s][requestDeviceAdmin] - Adding DEVICE_ADMIN PendingAction", getClass().getSimpleName());
            pendingActionManager.addAction(new DeviceAdminPendingAction(getParent()));
        }
    }
}

/*
 * Drives the installer screens during enrollment by reacting to installer message destinations and
 * to connection outcomes, and showing the result in an enrollment progress dialog and toasts. The
 * message destinations are handed to the enrollment base class, and receive() adds one reaction of
 * its own: a file-saver exception cancels the install. The success, failure, progress and
 * authentication callbacks each adjust the connection timeout or dismiss the progress dialog, and
 * any step that touches views is posted to the parent activity's UI thread. Auto-reconnect is
 * turned off in onCreate, and the progress controller must be bound to the activity there before
 * any dialog can be shown.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.widget.Toast;

import java.util.Arrays;

import net.quaritor.comm.SyncResult;
import net.quaritor.deployment.ConnectionSettings;
import net.quaritor.deployment.DeploymentServerList;
import net.quaritor.mobicontrol.EnrollmentProgressController;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.servicecontroller.ServiceCommand;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.snapshot2.DeviceSettings;
import net.quaritor.mobicontrol.ui.enrollment.BaseEnrollmentActivityController;
import net.quaritor.mobicontrol.ui.enrollment.EnrollmentAuthenticationHelper;
import net.quaritor.comm.connection.state.MobiControlStateMachine;

/**
 * Base controller for installer activities. It encapsulates common functionality such as
 * listening for installer messages, progress bar updates and showing warning messages.
 */
public abstract class BaseInstallerActivityController extends BaseEnrollmentActivityController {

    /**
     * Destinations passed to the base constructor as the installer messages this controller takes
     * part in; receive() here reacts only to the file_saver_exception entry and leaves the rest to
     * the base class.
     */
    private static final String[] DESTINATIONS = {
            "net.quaritor.mobicontrol.block_transfered",
            "net.quaritor.mobicontrol.installer.progress_bar_start",
            "net.quaritor.mobicontrol.admin.onEnabled",
            "net.quaritor.mobicontrol.AGENT_UPGRADE",
            "net.quaritor.mobicontrol.admin.onEnableCanceled",
            "net.quaritor.mobicontrol.PACKAGE_INSTALLED",
            "net.quaritor.mobicontrol.unknown.market.selected",
            "net.quaritor.mobicontrol.cancel_ENROLLMENT",
            "net.quaritor.mobicontrol.file_saver_exception"

    };
    
    private final Logger logger;
    /**
     * Shared with subclasses; it owns the enrollment dialog, which every terminal path (success,
     * failure, cancel, destroy) dismisses.
     */
    protected final EnrollmentProgressController updateProgressBarManager;
    private final EnrollmentAuthenticationHelper authenticationHelper;

    protected BaseInstallerActivityController(
            final MessageBus messageBus,
            final Logger logger,
            final EnrollmentProgressController updateProgressBarManager,
            final AgentManager agentManager,
            final SettingsStorage settingsStorage,
            final ConnectionSettings connectionSettings,
            final DeviceSettings deviceSettings,
            final EnrollmentAuthenticationHelper authenticationHelper,
            final MobiControlStateMachine agentStateMachine) {
        super(messageBus, logger, deviceSettings, connectionSettings, settingsStorage, agentManager, Arrays.asList(DESTINATIONS), agentStateMachine);
        this.logger = logger;
        this.updateProgressBarManager = updateProgressBarManager;
        this.authenticationHelper = authenticationHelper;
    }

    @Override
    public void onCreate(final Activity parentActivity) {
        // Calls the base class first, then turns off automatic reconnection for the whole
        // installer flow and binds the progress controller to this activity so its dialogs have a
        // window to attach to.
        super.onCreate(parentActivity);
        setDisableAutoReconnect();
        updateProgressBarManager.setActivity(parentActivity);
    }

    @Override
    public void onDestroy() {
        logger.debug("[BaseInstallerActivityController][onDestroy] - begin");
        // The dialog is dismissed before the listeners are removed, so no dialog stays attached to
        // an activity that is being destroyed.
        updateProgressBarManager.dismissDialog();
        unregisterListeners();

        getLogger().debug("[InstallerActivityController][onDestroy] - closing dialogs");
        logger.debug("[BaseInstallerActivityController][onDestroy] - end");
    }

    @Override
    public void receive(final Message2 message) throws MessageDeliveryException {
        // The base class handles the message first; only the file-saver exception needs extra
        // handling here, and it routes to the same path as a user cancel.
        super.receive(message);
        if (message.isSameDestination("net.quaritor.mobicontrol.file_saver_exception")) {
            logger.debug("[GenericInstallerActivityController][receive] " +
                    "Downloading agent failed, and installation should cancel");
            handleCancellation();
        }
    }

    protected void connect() {
        logger.debug("[BaseInstallerActivityController][connect] - begin");
        // Asks the service to connect silently by sending the CONNECT_SILENT command over the
        // message bus rather than calling the connection code directly.
        getMessageBus().sendMessage(ServiceCommand.CONNECT_SILENT.asMessage());
        logger.debug("[BaseInstallerActivityController][connect] - end");
    }

    /**
     * Returns the current transfer block number from the message
     * @param message Message object containing the block number
     * @return Current transfer block number
     */
    protected long getCurrentBlockNumber(final Message2 message) {
        // Falls back to 0 when the message carries no current_block extra.
        return message.getExtraData().getLong("current_block", 0);
    }

    /**
     * Performs connection cancellation steps such as dismissing dialogs,
     * stopping the server connection, and resetting the connection timeout.
     */
    protected void handleCancellation() {
        // Dismisses the dialog, drops the connection without notice, and restores the 30 000 ms
        // (30 × 1000) default timeout for the next attempt.
        this.updateProgressBarManager.dismissDialog();
        disconnectSilent();
        setConnectionTimeout(30 * 1000);
    }

    @Override
    protected void handleFailure(final String message) {
        // The base class runs first; then the message is shown as a long toast, the dialog is
        // closed and the timeout goes back to 30 000 ms.
        super.handleFailure(message);

        logger.debugFormat("[BaseInstallerActivityController][handleFailure] started, message=%s", message);

        displayWarningMessageBox(message);
        updateProgressBarManager.dismissDialog();
        setConnectionTimeout(30 * 1000);

        logger.debugFormat("[BaseInstallerActivityController][handleFailure] finished, message=%s", message);
    }

    @Override
    protected void handleAuthentication(final SyncResult syncResult) {
        logger.debugFormat("[BaseInstallerActivityController][handleAuthentication] code=%s", syncResult);
        // Sets the Active Directory timeout before the credential dialog opens, so the connection
        // is not timed out while the user types.
        setConnectionTimeoutForActiveDirectory();
        authenticationHelper.showDialogFromActivity(getParent(), syncResult);
    }

    @Override
    protected void handleProgress(boolean performCleanConnect) {
        if (performCleanConnect) {
            final DeploymentServerList serverList = getConnectionSettings().getAllServers();
            // Allows 30 s per configured server, with an empty list counted as one; for example, 3
            // servers give 30 × 1000 × 3 = 90 000 ms, and 0 servers give 30 000 ms.
            final int timeout = 30 * 1000 * (serverList.size() == 0 ? 1 : serverList.size());
            setConnectionTimeout(timeout);
        }
        // The progress dialog is a view, so it is shown on the parent activity's UI thread.
        this.getParent().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateProgressBarManager.showEnrollingProgress();
            }
        });
    }

    @Override
    protected void handleSuccess() {
        updateProgressBarManager.dismissDialog();
    }

    private void displayWarningMessageBox(final String message) {
        getParent().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, so the toast is not tied to the activity.
                Toast.makeText(getParent().getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns a Runnable that closes the current progress bar dialog box,
     *
     * @return the Runnable that will close the progress bar dialog box.
     */
    protected Runnable closeEnrollmentDialog() {
        // Only builds the action and does not run it; the caller chooses when and on which thread,
        // for example through runOnUiThread.
        return new Runnable() {

            @Override
            public void run() {
                updateProgressBarManager.dismissDialog();
            }
        };
    }


    /**
     * Sets the progress block on the progress bar
     *
     * @param block the current block
     * @return Runnable for setting progress on the progress bar
     */
    protected Runnable setProgressBlock(final int block) {
        // The block value is captured when the Runnable is built, not when it runs.
        return new Runnable() {

            @Override
            public void run() {
                updateProgressBarManager.updateProgress(block);
            }
        };
    }

    /**
     * Updates the progress bar to the current progress.
     *
     * @param intitialProgress current progress
     * @return Runnable for resuming the progress on the progress bar
     */
    protected Runnable resumeProgress(final int intitialProgress) {
        return new Runnable() {

            @Override
            public void run() {
                updateProgressBarManager.startProgress(intitialProgress);
            }
        };
    }

    /**
     * Displays the final status message, and matching spinner on the progress bar.
     *
     * @return Runnable for displaying the spinner on the progress bar
     */
    protected Runnable showFinalizingSpinner() {
        return new Runnable() {

            @Override
            public void run() {
                updateProgressBarManager.showFinalMessage();
            }
        };
    }

    @Override
    protected void onCancelEnrollment() {
        // Clears the stored connection settings so a cancelled enrollment leaves nothing to
        // reconnect with, then closes the dialog.
        getConnectionSettings().clearSettings();
        updateProgressBarManager.dismissDialog();
    }

    /**
     * Disables automatic reconnection.
     */
    protected void setDisableAutoReconnect() {
        // Stored in the connection settings, so it affects any reader of those settings, not only
        // this controller.
        getConnectionSettings().setReconnectDisabled(true);
    }

    /**
     * @see #setDisableAutoReconnect()
     */
    protected void setEnableAutoReconnect() {
        getConnectionSettings().setReconnectDisabled(false);
    }
}

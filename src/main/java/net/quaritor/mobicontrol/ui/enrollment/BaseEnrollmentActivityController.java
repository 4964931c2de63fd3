/*
 * Base for enrollment screen controllers: it writes enrollment input to settings, asks the service
 * to reconnect, and turns message-bus events into callbacks that subclasses implement. onCreate
 * stores the activity and subscribes this listener to every destination in destinationsList.
 * receive dispatches by destination to handlers that end in handleProgress, handleSuccess,
 * handleFailure, handleAuthentication, onCancelEnrollment or restDisconnectionTime. Both entry
 * points, onIdEnrollment and onDeploymentServerEnrollment, reset configuration, store their
 * settings, disconnect first when the state machine is not inactive, send CONNECT_SILENT, then
 * call handleProgress(true). connectionTimeout is shared with subclasses. isUserTrustMode stops
 * disconnects from being reported as failures while it is set.
 */
package net.quaritor.mobicontrol.ui.enrollment;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quaritor.comm.AgentConstants;
import net.quaritor.comm.SyncResult;
import net.quaritor.comm.connection.state.MachineState;
import net.quaritor.comm.connection.state.MobiControlStateMachine;
import net.quaritor.deployment.ConnectionSettings;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.ListenerMarker;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.at.commands.AgentWipeCommand;
import net.quaritor.mobicontrol.servicecontroller.ServiceCommand;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.snapshot2.BundleKeys;
import net.quaritor.mobicontrol.snapshot2.DeviceSettings;
import net.quaritor.mobicontrol.util.StringUtils;

@ListenerMarker
public abstract class BaseEnrollmentActivityController implements MessageListener {

    /**
     * Passed as the argument to agentManager.getAuthTimeout when the Active Directory timeout is
     * chosen.
     */
    private static final int CONNECTION_TIMEOUT_ACTIVE_DIRECTORY = 300000; // 5 minutes for Active Directory authentication
    private static final int TOAST_DISPLAY_ADDITIONAL_TIME = 3000; // 3 seconds
    private static final int TOAST_DISPLAY_TIMER_TICK = 1000; // 1 second between toast re-shows
    /**
     * Destinations subscribed in registerListeners. The second constructor can append more, and
     * the base receive ignores any destination it does not match.
     */
    private static final String[] DESTINATIONS = {
            "net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY",
            "net.quaritor.mobicontrol.SERVICE_NO_NETWORK_CONNECTION",
            "net.quaritor.mobicontrol.comm.COMMMGR_ENROLLMENT_FAILED",
            "net.quaritor.mobicontrol.comm.COMMMGR_ENROLLMENT_MISMATCHED",
            "net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED",
            "net.quaritor.mobicontrol.AUTH_DIALOG_COMPLETED",
            "net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED",
            "net.quaritor.ssl.USER_AUTH_MODE",
            "net.quaritor.mobicontrol.service.Control"
    };
    /**
     * Set in onCreate. showError, the failure handlers and string lookups dereference it, so they
     * must not run before onCreate.
     */
    Activity parent;
    private boolean isUserTrustMode;

    /**
     * Default budget in milliseconds, equal to one server's 30000 ms share in the subclass
     * formula.
     */
    private int connectionTimeout = 30000;
    private final List<String> destinationsList = new ArrayList<String>();
    private final DeviceSettings snapshot;
    private final ConnectionSettings connectionSettings;
    private final MessageBus messageBus;
    private final Logger logger;
    /**
     * True while this instance is subscribed. unregisterListeners resets it so that a later
     * onCreate subscribes again.
     */
    private boolean wasRegistered = false;
    private final SettingsStorage settingsStorage;
    private final AgentManager agentManager;
    private final MobiControlStateMachine stateMachine;


    protected BaseEnrollmentActivityController(final MessageBus messageBus,
                                               final Logger logger,
                                               final DeviceSettings snapshot,
                                               final ConnectionSettings connectionSettings,
                                               final SettingsStorage settingsStorage,
                                               final AgentManager agentManager,
                                               final MobiControlStateMachine stateMachine) {
        this.messageBus = messageBus;
        this.logger = logger;
        this.snapshot = snapshot;
        this.connectionSettings = connectionSettings;
        this.settingsStorage = settingsStorage;
        this.agentManager = agentManager;
        this.stateMachine = stateMachine;
        // Copied into a mutable list so the second constructor can append extra destinations after
        // the fixed ones.
        this.destinationsList.addAll(Arrays.asList(DESTINATIONS));
    }

    protected BaseEnrollmentActivityController(final MessageBus messageBus,
                                               final Logger logger,
                                               final DeviceSettings snapshot,
                                               final ConnectionSettings connectionSettings,
                                               final SettingsStorage settingsStorage,
                                               final AgentManager agentManager,
                                               final List<String> additionalDestinations,
                                               final MobiControlStateMachine stateMachine) {
        this(messageBus, logger, snapshot, connectionSettings, settingsStorage, agentManager, stateMachine);
        this.destinationsList.addAll(additionalDestinations);
    }

    protected int getConnectionTimeout() {
        return connectionTimeout;
    }

    protected void setConnectionTimeout(final int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
        logger.debugFormat("[BaseEnrollmentActivityController][setConnectionTimeout] reset connection timeout to: %s", this.connectionTimeout);
    }

    protected void setConnectionTimeoutForActiveDirectory() {
        // Writes the field directly without going through setConnectionTimeout. The value is
        // whatever getAuthTimeout returns for the 300000 ms argument.
        connectionTimeout = agentManager.getAuthTimeout(CONNECTION_TIMEOUT_ACTIVE_DIRECTORY);
        logger.debugFormat("[BaseEnrollmentActivityController][setConnectionTimeoutForActiveDirectory] reset connection timeout to: %s", this.connectionTimeout);
    }

    public void onCreate(final Activity parent) {
        this.parent = parent;
        registerListeners();
    }

    public void onIdEnrollment(final EnrollmentModel model) {
        // resetConfigurationSettings ends with reconnect disabled, but removeAllCachedData just
        // below turns it back on. That is why reconnect is disabled again right after the cache is
        // cleared.
        resetConfigurationSettings();

        final boolean debugMode = model.isDebugMode();
        final String enrollmentId = model.getEnrollmentId();

        removeAllCachedData();
        connectionSettings.setReconnectDisabled(true);

        // Must follow removeAllCachedData, which deletes this same key.
        settingsStorage.putValue(AgentConstants.ENROLLMENT_ID_SETTING, SettingsValue.fromString(enrollmentId));
        agentManager.setInternalMode(debugMode);

        logger.debugFormat("[BaseEnrollmentActivityController][onIdEnrollment] connecting to server: debugMode=%s, enrollmentId=%s", debugMode, enrollmentId);
        // The connect is sent first, and only then does handleProgress(true) show the dialog and
        // arm the timeout.
        sendDisconnectAndConnectMessage();
        handleProgress(true);
    }

    /**
     * Clears the stored enrollment keys, blanks user name and agent id, and re-enables reconnect.
     * Callers that need reconnect off set it again afterwards, as resetConfigurationSettings and
     * onIdEnrollment do.
     */
    protected void removeAllCachedData() {
        settingsStorage.removeValue(BundleKeys.DEBUG_MODE_SETTING);
        settingsStorage.removeValue(AgentConstants.ENROLLMENT_ID_SETTING);
        settingsStorage.removeValue(AgentConstants.DEPLOY_SERVER_1_SETTING);
        settingsStorage.removeValue(AgentConstants.DEVICE_CLASS_SETTING);
        settingsStorage.removeValue(AgentConstants.SITE_NAME_SETTING);
        settingsStorage.removeValue(AgentConstants.DEVICE_NAME_SETTING);
        connectionSettings.setReconnectDisabled(false);
        agentManager.setUserName("");
        agentManager.setAgentId("");
    }

    public void onDeploymentServerEnrollment(final EnrollmentModel model) {
        // Reconnect stays disabled from resetConfigurationSettings, since this path does not call
        // removeAllCachedData again. Here the model's enrollment id is stored under
        // DEPLOY_SERVER_1_SETTING, not under ENROLLMENT_ID_SETTING.
        resetConfigurationSettings();

        agentManager.setInternalMode(false);

        final String enrollmentId = model.getEnrollmentId();
        final String deviceClass = model.getDeviceClass();
        final String siteName = model.getSiteName();

        settingsStorage.putValue(AgentConstants.DEPLOY_SERVER_1_SETTING, SettingsValue.fromString(enrollmentId));
        settingsStorage.putValue(AgentConstants.DEVICE_CLASS_SETTING, SettingsValue.fromString(deviceClass));
        settingsStorage.putValue(AgentConstants.SITE_NAME_SETTING, SettingsValue.fromString(siteName));
        logger.debug("[BaseEnrollmentActivityController][onDeploymentServerEnrollment] Setting the Device Name to %AUTONUM%");
        // The device name is a fixed literal; %AUTONUM% is written into the stored value as is.
        settingsStorage.putValue(AgentConstants.DEVICE_NAME_SETTING, SettingsValue.fromString("AndroidPlus %AUTONUM%"));

        sendDisconnectAndConnectMessage();
        handleProgress(true);
    }

    private void sendDisconnectAndConnectMessage() {
        logger.debugFormat("[BaseEnrollmentActivityController][sendDisconnectAndConnectMessage] connecting to server and current state is:%s",
                stateMachine.getState());
        // DISCONNECT_SILENT is sent only when the state machine is not inactive, while
        // CONNECT_SILENT is sent in every case, after any disconnect.
        if (!stateMachine.isInactive()) {
            logger.debug("[BaseEnrollmentActivityController][sendDisconnectAndConnectMessage] we have a connection and we need to kill the connection");
            disconnectSilent();
            logger.debugFormat("[BaseEnrollmentActivityController][sendDisconnectAndConnectMessage] current state is:%s",
                    stateMachine.getState());
        }

        messageBus.sendMessage(ServiceCommand.CONNECT_SILENT.asMessage());
    }

    public void disconnectSilent() {
        messageBus.sendMessage(ServiceCommand.DISCONNECT_SILENT.asMessage());
    }

    public boolean isUnEnrolledByAdmin() {
        // A missing or non-boolean value counts as false through or(false).
        return settingsStorage.getValue(AgentWipeCommand.UNENROLLED_KEY).getBoolean().or(false);
    }

    public void removeUnenrolledByAdmin() {
        settingsStorage.removeValue(AgentWipeCommand.UNENROLLED_KEY);
    }

    @Override
    public void receive(final Message2 message) throws MessageDeliveryException {
        // Branch order matters. USER_AUTH_MODE with "start" is tested before plain USER_AUTH_MODE,
        // so a start message only sets trust mode and never reaches handleSslUserAuthMode.
        // CONNECTION_STATE_CHANGED is handled only when message.getState() is among
        // MachineState.disconnectingOrDisconnected(); otherwise it falls through the remaining
        // checks.
        if (message.isDestination("net.quaritor.mobicontrol.AUTH_DIALOG_COMPLETED")) {
            handleAuthDialogCompleteMessage(message);
        } else if (message.isDestination("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY")) {
            handleCommMgrConfigDeviceReadyMessage(message);
        } else if (message.isDestination("net.quaritor.mobicontrol.SERVICE_NO_NETWORK_CONNECTION")) {
            handleNoNetworkMessage();
        } else if (message.isDestination("net.quaritor.mobicontrol.ERROR_MESSAGE_RECEIVED")) {
            handleErrorMessageMessage(message);
        } else if (message.isDestination("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED")
                && Arrays.asList(MachineState.disconnectingOrDisconnected()).contains(message.getState())) {
            handleConnectionStateChangedMessage(message);
        } else if (message.isDestination("net.quaritor.ssl.USER_AUTH_MODE", "start")) {
            handleSslUserAuthModeMessage();
        } else if (message.isDestination("net.quaritor.mobicontrol.service.Control", ServiceCommand.UNENROLL_AGENT.name())) {
            handleSendDeviceInfoAndUnenroll();
        } else if (message.isDestination("net.quaritor.ssl.USER_AUTH_MODE")) {
            handleSslUserAuthMode();
        }
    }

    protected void onBackPressed() {
        // Clears the stored enrollment data and disables reconnect before telling the service to
        // disconnect silently.
        resetConfigurationSettings();
        messageBus.sendMessage(ServiceCommand.DISCONNECT_SILENT.asMessage());
    }

    /**
     * Hook for any USER_AUTH_MODE message other than "start"; the base does nothing.
     */
    protected void handleSslUserAuthMode() {
    }

    private void handleSendDeviceInfoAndUnenroll() {
        // In the base, an UNENROLL_AGENT control message only leaves user trust mode.
        setUserTrustMode(false);
    }

    private void handleSslUserAuthModeMessage() {
        setUserTrustMode(true);
    }

    private void handleConnectionStateChangedMessage(final Message2 message) {
        // While trust mode is set, disconnects are not turned into failures. PrevState is compared
        // against MachineState ordinals in handleStateChanged.
        if (!isUserTrustMode()) {
            final int oldState = message.getBundle().getInt("PrevState");
            handleStateChanged(oldState);
        }
    }

    private void handleErrorMessageMessage(final Message2 message) {
        // The error bundle is decoded into a SyncResult and classified by handleServerCode.
        final SyncResult serverCode = SyncResult.fromBundle(message.getBundle());
        handleServerCode(serverCode);
    }

    private void handleNoNetworkMessage() {
        handleFailure(parent.getString(StringResourceIds.str_no_connection));
    }

    private void handleCommMgrConfigDeviceReadyMessage(final Message2 message) {
        logger.debugFormat("[BaseEnrollmentActivitycontroller][receive] Got device config ready %s", message);
        // Unsubscribe before handleSuccess so that bus events arriving after enrollment no longer
        // reach this controller.
        unregisterListeners();
        handleSuccess();
    }

    private void handleAuthDialogCompleteMessage(final Message2 message) {
        // "success" resumes progress without recomputing the timeout; any other action cancels the
        // enrollment.
        if (message.isAction("success")) {
            handleProgress(false);
        } else {
            onCancelEnrollment();
        }
    }

    public void showError(final String message) {
        // Re-show the toast on every tick so it stays visible longer than a single long toast.
        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Toast toast = Toast.makeText(parent, message, Toast.LENGTH_LONG);
                toast.show();
                // A 3000 ms timer ticking every 1000 ms calls show() about once a second and again
                // at the finish. This keeps the same long toast on screen roughly three seconds
                // longer.
                new CountDownTimer(TOAST_DISPLAY_ADDITIONAL_TIME, TOAST_DISPLAY_TIMER_TICK) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        toast.show();
                    }

                    @Override
                    public void onFinish() {
                        toast.show();
                    }
                }.start();
            }
        });
    }

    protected Logger getLogger() {
        return logger;
    }

    public Activity getParent() {
        return parent;
    }

    protected MessageBus getMessageBus() {
        return messageBus;
    }

    protected ConnectionSettings getConnectionSettings() {
        return connectionSettings;
    }

    protected void showError(final int resourceId) {
        // Resolves the string through parent, so onCreate must have run.
        showError(parent.getString(resourceId));
    }

    /**
     * The base only clears user trust mode; subclasses override this to show the error.
     */
    protected void handleFailure(final String message) {
        handleSendDeviceInfoAndUnenroll();
    }

    protected void resetConfigurationSettings() {
        // removeAllCachedData re-enables reconnect, so the disable must come after it. The
        // snapshot is also flagged as needing a reset.
        removeAllCachedData();
        snapshot.setResetRequired(true);
        connectionSettings.setReconnectDisabled(true);
    }

    public abstract void onDestroy();

    private void handleServerCode(final SyncResult result) {
        // The authentication check and the critical check are independent. A result can trigger
        // handleAuthentication and then still be judged critical or SYNC_ENROLLMENT_OK.
        if (EnrollmentAuthenticationHelper.isAuthenticationCode(result)) {
            handleAuthentication(result);
        }

        if (isCriticalError(result)) {
            final String rawMessage = result.getMessage(parent);
            // An empty server message falls back to the generic enrollment-failed string.
            final String message = StringUtils.isEmpty(rawMessage) ? parent.getString(StringResourceIds.str_server_err_enrollment_failed) : rawMessage;

            handleFailure(message);
        } else if (isConnectionInformationReceivedFromEnrollmentServer(result)) {
            restDisconnectionTime();
        }
    }

    /**
     * Hook for SYNC_ENROLLMENT_OK; the base does nothing.
     */
    protected void restDisconnectionTime() {
    }

    private boolean isConnectionInformationReceivedFromEnrollmentServer(final SyncResult result) {
        return SyncResult.SYNC_ENROLLMENT_OK == result;
    }

    private void handleStateChanged(final int oldState) {
        // A failure is reported only if the machine was connecting, to the enrollment server or in
        // general, before it disconnected. Drops from any other previous state are ignored.
        if ((oldState == MachineState.CONNECTING_TO_ENROLLMENT_SERVER.ordinal()) ||
                (oldState == MachineState.CONNECTING.ordinal())) {
            final String message = parent.getString(StringResourceIds.EnrollmentConnectionFailed);
            handleFailure(message);
        }
    }

    protected abstract void handleProgress(boolean starting);

    protected abstract void handleSuccess();

    protected abstract void handleAuthentication(final SyncResult result);

    protected abstract void onCancelEnrollment();

    private void registerListeners() {
        logger.info("[BaseEnrollmentActivityController][registerListeners] Registering enrollment listeners");
        // Guards against registering twice if onCreate runs again before the screen is destroyed
        // or enrollment succeeds.
        if (!wasRegistered) {
            for (final String messageDestination : destinationsList) {
                messageBus.registerListener(messageDestination, this);
            }
            wasRegistered = true;
        }
    }

    protected void unregisterListeners() {
        logger.info("[BaseEnrollmentActivityController][unregisterListeners] Unregistering enrollment listeners");
        for (final String messageDestination : destinationsList) {
            messageBus.unregisterListener(messageDestination, this);
        }
        wasRegistered = false;
    }

    /**
     * Only these five results are non-critical. Every other SyncResult value falls to default and
     * counts as critical.
     */
    private static boolean isCriticalError(final SyncResult result) {
        final boolean isCritical;

        switch (result) {
            case SYNC_RESULT_OK:
            case SYNC_ENROLLMENT_OK:
            case SYNC_RESULT_BAD_SNAPSHOT:
            case SYNC_RESULT_AUTH_REQUIRED:
            case SYNC_RESULT_AUTH_SIMPLE_REQUIRED:
                isCritical = false;
                break;
            default:
                isCritical = true;
                break;
        }

        return isCritical;
    }

    protected boolean isUserTrustMode() {
        return isUserTrustMode;
    }

    /**
     * Set true by a USER_AUTH_MODE "start" message, and false by an UNENROLL_AGENT control message
     * and by the base handleFailure.
     */
    protected void setUserTrustMode(boolean userTrustMode) {
        isUserTrustMode = userTrustMode;
    }
}

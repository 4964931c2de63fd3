/*
 * Drives the installer screen while the agent is downloaded and handed off. Bus messages reach
 * receive, which passes each one to the base controller and then acts on its destination. Download
 * progress only updates the UI while device administration is active. Otherwise the controller
 * disconnects with auto-reconnect off and asks the user to enable admin; the admin-enabled message
 * turns auto-reconnect back on and reconnects. A flag armed in onCreate and cleared when the admin
 * screen opens keeps one request outstanding until a cancel re-arms it. On a package-installed
 * message with an empty channel, the installed agent is launched with exported connection info and
 * this activity finishes.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.comm.connection.state.MobiControlStateMachine;
import net.quaritor.deployment.ConnectionSettings;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.agent.ConnectionInfoStorage;
import net.quaritor.mobicontrol.appinfo.PackageResolver;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.snapshot2.DeviceSettings;
import net.quaritor.mobicontrol.EnrollmentProgressController;
import net.quaritor.mobicontrol.ui.enrollment.EnrollmentAuthenticationHelper;

/**
 * Controller for installer activities.
 */
public class MdmInstallerActivityController extends BaseInstallerActivityController {
    /**
     * Gate read by requestAdmin: true means a device-admin screen may be opened. It is cleared
     * right before that screen is launched and set again in onCreate and when the user cancels
     * enabling admin.
     */
    private boolean stateOfDeviceAdminRequest;
    private final DeviceAdministrationManager administrationManager;
    private final PackageResolver discoveryManager;
    private final ConnectionInfoStorage connectionInformationStorage;

    /**
     * @param messageBusTest          The messageBus
     * @param loggerTest              The Logger
     * @param administrationManager   The admin manager
     * @param progressController      The EnrollmentProgressController
     * @param agentManager            The Agent manager
     * @param settingsStorageTest     The settings storage
     * @param connectionSettingsTest  The connection settings
     * @param deviceSettingsTest      The device settings
     * @param enrollmentAuthenticationHelper The enrollment authentication helper
     */
    @Inject
    public MdmInstallerActivityController(final MessageBus messageBusTest, final Logger loggerTest, final DeviceAdministrationManager administrationManager,
                                          final EnrollmentProgressController progressController, final AgentManager agentManager,
                                          final SettingsStorage settingsStorageTest, final ConnectionSettings connectionSettingsTest,
                                          final DeviceSettings deviceSettingsTest, final EnrollmentAuthenticationHelper enrollmentAuthenticationHelper,
                                          final ConnectionInfoStorage connectionInformationStorage, final PackageResolver discoveryManager,
                                        final MobiControlStateMachine stateMachine) {
        // Shared dependencies go to the base controller; only the admin manager, package resolver
        // and connection-info storage are kept here, for the admin, launch and hand-off steps
        // below.
        super(messageBusTest, loggerTest, progressController, agentManager, settingsStorageTest, connectionSettingsTest, deviceSettingsTest, enrollmentAuthenticationHelper, stateMachine);
        this.administrationManager = administrationManager;
        this.discoveryManager = discoveryManager;
        this.connectionInformationStorage = connectionInformationStorage;
    }

    @Override
    public void onCreate( Activity parent) {
        super.onCreate(parent);
        // Arms the gate so the first block or start message that arrives without active admin can
        // open the admin screen.
        setEnableDeviceAdminRequest();
    }

    @Override
    public void receive( Message2 message) throws MessageDeliveryException {
        // The base class sees every message first; the branches below only add installer-specific
        // reactions on top of it.
        super.receive(message);
        // Only a package-installed message whose channel is null or empty, as TextUtils.isEmpty
        // judges it, triggers the hand-off to the new agent.
        if (message.isSameDestination("net.quaritor.mobicontrol.PACKAGE_INSTALLED") && TextUtils.isEmpty(message.getChannel())) {
            getLogger().debug("[MdmInstallerActivityController][receive] Installation of Agent done and it is going to start");
            // Auto-reconnect is switched off before the silent disconnect, so the installer does
            // not come back online while the new agent is being started.
            disconnectInstallerAndDisablingAutoReconnect();
            startNewAgent();
        } else if (message.isSameDestination("net.quaritor.mobicontrol.admin.onEnableCanceled")) {
            getLogger().debug("[MdmInstallerActivityController][receive] DEVICE_ADMINISTRATOR_ON_ENABLE_CANCELED, cancelling..");
            // Re-arms the gate after the user declined, so the next block or start message can ask
            // for admin again.
            setEnableDeviceAdminRequest();
            handleCancellation();
        } else if (message.isSameDestination("net.quaritor.mobicontrol.block_transfered")) {
            // Every transferred block either advances the progress bar or, if admin is no longer
            // active, stops the transfer and asks for admin again.
            if (administrationManager.isAdminActive()) {
                long currentBlockNumber = getCurrentBlockNumber(message);
                // The long block number is narrowed to int for the progress bar, and the update is
                // posted with runOnUiThread on the parent activity.
                getParent().runOnUiThread(setProgressBlock((int) currentBlockNumber));
            } else {
                getLogger().debugFormat("[MdmInstallerActivityController][receive] enabling device admin when we get %s",
                        message.getDestination());
                disconnectAndRequestDeviceAdmin();
            }
        } else if (message.isSameDestination("net.quaritor.mobicontrol.installer.progress_bar_start")) {
            getLogger().debug("[MdmInstallerActivityController][receive] INTENT_INSTALLER_PROGRESS_BAR_START - activating device admin..");
            if (!administrationManager.isAdminActive()) {
                getLogger().debugFormat("[MdmInstallerActivityController][receive] enabling device admin when we get %s",
                        message.getDestination());
                disconnectAndRequestDeviceAdmin();
            } else {
                // Bundle.getInt yields 0 when "totalBlocks" is absent, so the progress bar would
                // then resume with zero blocks.
                int totalBlocks = message.getExtraData().getInt("totalBlocks");
                getLogger().debugFormat("[MdmInstallerActivityController][receive] starting the download, totalBlocks=%s", totalBlocks);

                getParent().runOnUiThread(resumeProgress(totalBlocks));
            }
        } else if (message.isSameDestination("net.quaritor.mobicontrol.admin.onEnabled")) {
            getLogger().debug("[MdmInstallerActivityController][receive] DEVICE_ADMINISTRATOR_ON_ENABLED starting download..");
            // Undoes the disconnect made when admin was requested: auto-reconnect goes back on
            // before connect restarts the download.
            setEnableAutoReconnect();
            connect();
        } else if (message.isSameDestination("net.quaritor.mobicontrol.AGENT_UPGRADE")) {
            getLogger().debug("[BaseInstallerActivityController][receive] AGENT_UPGRADE");
            handleAgentUpgradeMessage(message);
        }
    }

    /**
     * Channels other than wait_for_admin, success and failed are ignored, and wait_for_admin only
     * logs while the agent waits.
     */
    protected void handleAgentUpgradeMessage(Message2 message) {
        if (message.isSameChannel("wait_for_admin")) {
            getLogger().debug("[MdmInstallerActivityController][handleAgentUpgradeMessage] WAIT_FOR_ADMIN..");
        } else if (message.isSameChannel("success")) {
            getLogger().debug("[MdmInstallerActivityController][SplashActivity] SUCCESS..");
            showFinalizingSpinner();
            disconnectSilent();
            disableAdminMode();
        } else if (message.isSameChannel("failed")) {
            getLogger().debug("[MdmInstallerActivityController][handleAgentUpgradeMessage] FAILED..");
            updateProgressBarManager.dismissDialog();
            disconnectSilent();
        }

    }

    protected void disableAdminMode() {
        administrationManager.disableAdmin();
    }

    /**
     * Posts requestAdmin to the UI thread only when admin is inactive; requestAdmin checks both
     * the admin state and the gate again when it runs.
     */
    private void activateDeviceAdmin() {
        if (!administrationManager.isAdminActive()) {
            getParent().runOnUiThread(showDeviceAdminDialog());
        }
    }

    /**
     * Opens the activity for the action "<package name>.DEVICE_ADMIN" once per armed gate. A
     * repeated call before a cancel or onCreate re-arms the gate only logs a warning.
     */
    final void requestAdmin() {
        getLogger().debug("[MdmInstallerActivityController][requestAdmin] request for Admin enabling");
        if (!administrationManager.isAdminActive()) {
            if (canSendDeviceAdminRequest()) {
                // The gate is closed before startActivity, so a block message handled meanwhile
                // cannot open a second admin screen.
                setDisableDeviceAdminRequest();
                Intent intent = new Intent(getParent().getPackageName() + ".DEVICE_ADMIN");
                // Flags start the screen in a new task, keep it out of recent apps and bring an
                // existing instance to the front rather than stacking another.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                getParent().startActivity(intent);
            } else {
                getLogger().warning("MdmInstallerActivityController][requestAdmin] waiting for user response for device admin request");
            }
        }
    }

    private Runnable showDeviceAdminDialog() {
        return new Runnable() {
            @Override
            public void run() {
                requestAdmin();
            }
        };
    }

    private void startNewAgent() {
        getLogger().debug("[MdmInstallerActivityController][startNewAgent] lookup for agent");
        if (discoveryManager.hasInstalledPackage()) {
            getLogger().debugFormat("[MdmInstallerActivityController][startNewAgent] found the agent [%s]", discoveryManager.getInstalledPackageName());
            // PackageManager.getLaunchIntentForPackage returns null when the package has no
            // launchable activity; in that case nothing is launched and nothing is logged as an
            // error.
            Intent i = getParent().getPackageManager().getLaunchIntentForPackage(discoveryManager.getInstalledPackageName());
            getLogger().info("[MdmInstallerActivityController][startNewAgent] found installed mobicontrol: " + i);
            getLogger().warning(discoveryManager.getInstalledPackageName() + "\n");
            if (i != null) {
                try {
                    // Exported connection info and the startedFrom and startedFromInstaller
                    // markers ride on the launch intent as extras.
                    i.putExtras(connectionInformationStorage.exportConnectionInfo());
                    i.putExtra("startedFrom", 1);
                    i.putExtra("startedFromInstaller", 2);
                    getParent().startActivity(i);
                    // Cached data is removed and the installer finished only after startActivity
                    // returns. On ActivityNotFoundException the installer stays open and only
                    // logs.
                    removeAllCachedData();
                    getParent().finish();
                } catch (ActivityNotFoundException ex) {
                    getLogger().errorFormat("[MdmInstallerActivityController][startNewAgent] unable to launch mobicontrol", new Object[0]);
                }
            }
        } else {
            getLogger().debug("[MdmInstallerActivityController][startNewAgent] I couldn't find agent");
        }
    }

    private void setEnableDeviceAdminRequest() {
        stateOfDeviceAdminRequest = true;
    }

    private void setDisableDeviceAdminRequest() {
        stateOfDeviceAdminRequest = false;
    }

    private boolean canSendDeviceAdminRequest() {
        return stateOfDeviceAdminRequest;
    }

    private void disconnectInstallerAndDisablingAutoReconnect() {
        setDisableAutoReconnect();
        disconnectSilent();
    }

    /**
     * Used when a block or start message arrives without active admin: the download connection is
     * dropped first, then the admin screen is requested on the UI thread.
     */
    private void disconnectAndRequestDeviceAdmin() {
        disconnectInstallerAndDisablingAutoReconnect();
        activateDeviceAdmin();
    }
}

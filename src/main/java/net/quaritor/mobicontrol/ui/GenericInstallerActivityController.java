/*
 * Drives the installer's agent download and install flow by reacting to message bus destinations.
 * Each message goes to the base controller first and is then matched here. Download start and
 * block progress are allowed only while the unknown sources secure setting is on. When it is off,
 * the flow is cancelled, the connection is dropped and UnknownMarketDialogActivity is opened. An
 * agent upgrade message passes a file from the app's temp folder to the system package installer,
 * and a later install message launches the new agent with the exported connection info and then
 * closes the parent activity.
 */
package net.quaritor.mobicontrol.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileNotFoundException;

import net.quaritor.comm.connection.state.MobiControlStateMachine;
import net.quaritor.deployment.ConnectionSettings;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.agent.ConnectionInfoStorage;
import net.quaritor.mobicontrol.appinfo.PackageResolver;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.EnrollmentProgressController;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.snapshot2.DeviceSettings;
import net.quaritor.mobicontrol.ui.enrollment.EnrollmentActivity;
import net.quaritor.mobicontrol.ui.enrollment.EnrollmentAuthenticationHelper;

public class GenericInstallerActivityController extends BaseInstallerActivityController {

    /**
     * Joined with the parent package name by getTempFolderPath, so a package "a.b" gives
     * "/data/data/a.b/app_tmp/".
     */
    private static final String DATA_PATH = "/data/data/";
    private static final String TEMP_PATH = "/app_tmp/";

    private final Context context;
    private final Logger logger;
    /**
     * Supplies the base package name for logging and the installed agent package name that
     * startNewAgent launches.
     */
    private final PackageResolver discoveryManager;

    /**
     * Exported as a bundle of extras on the launch intent of the newly installed agent.
     */
    private final ConnectionInfoStorage connectionInformationStorage;
    private final MessageBus messageBus;

    /**
     * Most dependencies go to the base controller; the message bus and logger are also kept here
     * because the private helpers below use them directly.
     */
    @Inject
    public GenericInstallerActivityController(MessageBus messageBus, Logger logger, EnrollmentProgressController progressController,
                                              AgentManager agentManager, SettingsStorage settingsStorage, ConnectionSettings connectionSettings,
                                              DeviceSettings deviceSettings, EnrollmentAuthenticationHelper enrollmentAuthenticationHelper,
                                              ConnectionInfoStorage connectionInfoStorage, Context context, PackageResolver discoveryManager, MobiControlStateMachine stateMachine) {
        super(messageBus, logger, progressController, agentManager, settingsStorage, connectionSettings, deviceSettings, enrollmentAuthenticationHelper, stateMachine);
        this.messageBus = messageBus;
        this.context = context;
        this.logger = logger;
        this.discoveryManager = discoveryManager;
        this.connectionInformationStorage = connectionInfoStorage;
    }


    /**
     * The base class handles the message first, then at most one branch below runs; a destination
     * matching none of them is handled only by the base.
     */
    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        getLogger().debugFormat("[GenericInstallerActivityController][receive] message %s", message);
        super.receive(message);
        // An install notice that carries a non-empty channel is ignored by this branch.
        if (message.isSameDestination("net.quaritor.mobicontrol.PACKAGE_INSTALLED") && (TextUtils.isEmpty(message.getChannel()))) {
            getLogger().debug("[GenericInstallerActivityController][receive] Installation of Agent done and it is going to start");
            startNewAgent();
        } else if (message.isSameDestination("net.quaritor.mobicontrol.cancel_ENROLLMENT")) {
            logger.debug("[GenericInstallerActivityController][receive] Installing agent canceled");
            handleCancellation();
        } else if (message.isSameDestination("net.quaritor.mobicontrol.block_transfered")) {
            updateProgressDialog(getCurrentBlockNumber(message));
        } else if (message.isSameDestination("net.quaritor.mobicontrol.installer.progress_bar_start")) {
            logger.debugFormat("[GenericInstallerActivityController] package name %s ", discoveryManager.getBasePackageName());
            checkForPreconditionAndDownload(message);
        } else if (message.isSameDestination("net.quaritor.mobicontrol.unknown.market.selected")) {
            logger.debug("[GenericInstallerActivityController][receive] can Start download After Unknown Market Checked");
            unknownMarketWasCheckedDownloadingCanStart();
        } else if (message.isSameDestination("net.quaritor.mobicontrol.AGENT_UPGRADE")) {
            logger.debug("[GenericInstallerActivityController][receive] Start handling agent installation");
            unRegisterSettingsUnknownMarketObservers();
            handleAgentInstallation();
        }
    }

    /**
     * The cast to int keeps only the low 32 bits, so block numbers must stay within int range for
     * the progress bar to be correct.
     */
    private void updateProgressDialog(long blockNumber) {

        //we check if the user checked unknown market and continue downloading,
        //in case the user didn't check unknown market we start activation unknown market and stop the process.
        if (areInstallationPreconditionsSatisfied()) {
            logger.debugFormat("[GenericInstallerActivityController][updateProgressDialog] downloading parent:[%s]", blockNumber);
            getParent().runOnUiThread(setProgressBlock((int) blockNumber));
        } else {
            logger.debug("[GenericInstallerActivityController][receive] is going to start Unknown Market");
            activatePreconditions();
        }
    }

    //***********************************
    //        Download Agent
    //***********************************
    private void checkForPreconditionAndDownload(Message2 message) {

        // A false result has already cancelled the enrollment, so the else branch only needs to
        // disconnect and prompt.
        if (areInstallationPreconditionsSatisfied()) {
            getParent().runOnUiThread(closeEnrollmentDialog());
            int totalBlocks = message.getExtraData().getInt("totalBlocks");
            logger.debugFormat("[GenericInstallerActivityController][receive] starting the download, totalBlocks=%s", totalBlocks);
            // Progress resumes on the UI thread with the total block count taken from the message
            // extras.
            getParent().runOnUiThread(resumeProgress(totalBlocks));
        } else {
            logger.debug("[GenericInstallerActivityController][receive] is going to start Unknown Market");
            activatePreconditions();
        }
    }

    private void unRegisterSettingsUnknownMarketObservers() {
        // Sent before installing so that the observers of the unknown sources setting stop
        // reacting once the download is complete.
        messageBus.sendMessage(Message2.forDestination("net.quaritor.mobicontrol.unregister.unknown.market"));
        logger.debug("[GenericInstallerActivityController][unRegisterSettingsUnknownMarketObservers] unregisitering unknown market done");
    }

    private void unknownMarketWasCheckedDownloadingCanStart() {
        // Reconnects, because activatePreconditions disconnected before showing the unknown market
        // dialog.
        connect();
        getParent().runOnUiThread(closeEnrollmentDialog());
        logger.debug("[GenericInstallerActivityController][unknownMarketWasCheckedDownloadingCanStart] Bring forward enrollment Activity ");
        Intent intent = new Intent(context, EnrollmentActivity.class);
        // The context may not be an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK to start
        // an activity from such a context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private String getTempFolderPath() {
        return DATA_PATH + getParent().getPackageName() + TEMP_PATH;
    }

    /**
     * Has a side effect: when the setting is off, it calls handleCancellation before returning
     * false.
     */
    private boolean areInstallationPreconditionsSatisfied() {
        boolean result = false;
        if (isUnknownMarkedOnInSetup()) {
            logger.debug("[GenericInstallerActivityController][areInstallationPreconditionsSatisfied] unknown market is activated");
            result = true;
        } else {
            logger.debug("[GenericInstallerActivityController][areInstallationPreconditionsSatisfied] unknown market is not active!!");
            handleCancellation();
        }
        return result;
    }

    private boolean isUnknownMarkedOnInSetup() {
        // A missing setting reads as 0, and any value above 0 counts as enabled.
        return Settings.Secure.getInt(context.getContentResolver(), "install_non_market_apps", 0) > 0;
    }

    /**
     * Disconnects without notice, then opens the dialog from the parent activity so the user can
     * turn the setting on.
     */
    private void activatePreconditions() {
        disconnectSilent();
        Intent intent = new Intent(context, UnknownMarketDialogActivity.class);
        getParent().startActivity(intent);
    }

    private void handleAgentInstallation() {
        logger.debug("[GenericInstallerActivityController][handleAgentInstallation] Start handling installation agent");
        disconnectSilent();
        // Dismisses the download progress dialog before the system installer screen takes over.
        updateProgressBarManager.dismissDialog();
        try {
            // If no agent file is found, the exception is only logged and no installer is started.
            installNewAgent(getDownloadedAgentName());
        } catch (FileNotFoundException exception) {
            logger.errorFormat("[GenericInstallerActivityController] Error in downloading agent" + exception);
        }
    }

    private void installNewAgent(String agentName) {
        logger.debugFormat("[GenericInstallerActivityController][installGenericAgent] path: %s", getTempFolderPath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file URI with the APK MIME type lets the system package installer open the downloaded
        // file.
        intent.setDataAndType(Uri.fromFile(new File(getTempFolderPath() + agentName)), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 1 identifies this install in the parent activity's result callback.
        getParent().startActivityForResult(intent, 1);
    }

    private String getDownloadedAgentName() throws FileNotFoundException {
        // listFiles returns null when the folder is missing or unreadable, and it guarantees no
        // order, so the first name logged below is not always the one returned.
        File[] fileslist = new File(getTempFolderPath()).listFiles();
        if (fileslist == null || fileslist.length <= 0) {
            logger.debug("[GenericInstallerActivityController] Agent is not exist !!! ");
            throw new FileNotFoundException();
        }
        logger.debugFormat("[GenericInstallerActivityController] File %s", fileslist[0].getName());

        for (File file : fileslist) {
            logger.debugFormat("[GenericInstallerActivityController] File found is %s", file.getName());
            // skip temporary files of an unfinished download
            if (!file.getName().toLowerCase().contains("mrx") || !file.getName().toLowerCase().contains("tmp")) {
                return file.getName();
            }
        }
        // Reached only when the loop returns no name.
        logger.debug("[GenericInstallerActivityController] Agent is not exist !!! ");
        throw new FileNotFoundException();
    }

    //***********************************
    //             Start Agent
    //***********************************
    private void startNewAgent() {
        getLogger().debug("[GenericInstallerActivityController][startNewAgent] lookup for agent");
        // Nothing is launched unless the resolver reports an installed agent; otherwise the call
        // only logs.
        if (discoveryManager.hasInstalledPackage()) {
            getLogger().debugFormat("[GenericInstallerActivityController][startNewAgent] found the agent [%s]", discoveryManager.getInstalledPackageName());
            PackageManager packageManager = getParent().getPackageManager();
            // PackageManager returns null when the package has no launcher activity, and in that
            // case nothing further happens.
            Intent launchIntent = packageManager.getLaunchIntentForPackage(discoveryManager.getInstalledPackageName());
            logger.info("[GenericInstallerActivityController][startNewAgent] found installed mobicontrol: " + launchIntent);
            logger.warning(discoveryManager.getInstalledPackageName() + "\n");
            if (launchIntent != null) {
                try {
                    logger.debug("[GenericInstallerActivityController][startNewAgent] connection: " +
                            connectionInformationStorage.exportConnectionInfo());
                    // The stored connection info and two markers, each set to 1, tell the agent it
                    // was started from this installer.
                    launchIntent.putExtras(connectionInformationStorage.exportConnectionInfo());
                    launchIntent.putExtra("startedFrom", 1);
                    launchIntent.putExtra("startedFromInstaller", 1);
                    // Cached data is removed and the parent finished only after startActivity
                    // succeeds; on ActivityNotFoundException both stay as they are.
                    getParent().startActivity(launchIntent);
                    removeAllCachedData();
                    getParent().finish();
                } catch (ActivityNotFoundException e) {
                    logger.errorFormat("[GenericInstallerActivityController][startNewAgent] unable to launch mobicontrol");
                }
            }
        } else {
            logger.debug("[GenericInstallerActivityController][startNewAgent] I couldn't find agent");
        }
    }
}

/*
 * Reacts to two message bus topics: agent startup, and a request to enable the admin silently. On
 * startup it compares the build number saved in the "admin" preferences with the running one and
 * sends an upgrade message when they differ. It then schedules a delayed silent admin enable when
 * any of several conditions holds, and finally saves the running build number. The silent-enable
 * request instead calls the administration manager at once. Startup both reads and overwrites the
 * saved number, so the checks must come before the save.
 */
package net.quaritor.mobicontrol.admin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.agent.AgentVersion;
import net.quaritor.mobicontrol.agent.SetupFileFinder;
import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.database.DatabaseProvider;
import net.quaritor.mobicontrol.device.AgentUpgradeMessages;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.mdmconfig.AgentConfiguration;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;

import org.jetbrains.annotations.NotNull;

/**
 * Startup and ENABLE_SILENT are the only topics delivered here; receive ignores any other.
 */
@Subscribe(
        targets = {
                @MessageTarget(topic = "net.quaritor.mobicontrol.lifecycle.startup"),
                @MessageTarget(topic = "net.quaritor.mobicontrol.admin.ENABLE_SILENT")
        }
)
public class MdmDeviceAdminLifecycleListener implements MessageListener {

    // In seconds, since enableDeviceAdmin passes TimeUnit.SECONDS, so the enable runs about 5 s
    // after startup handling.
    private static final long ADMIN_ENABLE_DELAY = 5;

    @Legacy
    static final String ADMIN_PREFERENCES = "admin";
    // Despite its name, this key holds the agent build number as an int, not a flag. Its presence
    // marks that the agent has started before.
    @Legacy
    static final String ENABLED_KEY = "enabled";
    @Legacy
    static final String SILENT_ADMIN_ACTIVATION_KEY = "Device.SilentAdminActivation";

    private final Context context;
    private final SetupFileFinder mcSetupFinder;
    final MdmDeviceAdministrationManager mdmAdministrationManager;
    private final DatabaseProvider databaseHelper;
    private final AgentConfiguration agentConfiguration;
    private final Logger logger;
    private final AgentVersion version;
    private final MessageBus messageBus;
    private final ScheduledExecutorService scheduledExecutorService;

    @Inject
    public MdmDeviceAdminLifecycleListener(@NotNull final Logger logger,
                                           @NotNull final Context context,
                                           @NotNull final AgentVersion version,
                                           @NotNull final SetupFileFinder mcSetupFinder,
                                           @NotNull final MdmDeviceAdministrationManager mdmAdministrationManager,
                                           @NotNull final DatabaseProvider databaseHelper,
                                           @NotNull final AgentConfiguration agentConfiguration,
                                           @NotNull final MessageBus messageBus,
                                           @NotNull final ScheduledExecutorService scheduledExecutorService) {
        this.logger = logger;
        this.context = context;
        this.version = version;
        this.mcSetupFinder = mcSetupFinder;
        this.mdmAdministrationManager = mdmAdministrationManager;
        this.databaseHelper = databaseHelper;
        this.agentConfiguration = agentConfiguration;
        this.messageBus = messageBus;
        this.scheduledExecutorService = scheduledExecutorService;
    }

    @Override
    public void receive(final Message2 message) throws MessageDeliveryException {
        logger.debugFormat("[MdmDeviceAdminLifecycleListener][receive] - message: %s", message);
        if (message.hasTopic("net.quaritor.mobicontrol.lifecycle.startup")) {
            handleAgentStartup();
        } else if (message.hasTopic("net.quaritor.mobicontrol.admin.ENABLE_SILENT")) {
            // Enables at once on the delivering thread, with no delay, and leaves the saved build
            // number untouched.
            mdmAdministrationManager.enableAdmin();
        }
        logger.debug("[MdmDeviceAdminLifecycleListener][receive] - end");
    }

    private void handleAgentStartup() {

        logger.debug("[MdmDeviceAdminLifecycleListener][handleAgentStartup] - begin");
        // Checked before the save below; once the current build number is stored, this would
        // report false.
        if (isAgentUpgrade()) {
            sendAgentUpgradeNotification();
        }
        if (shouldEnableAdminSilently()) {
            logger.debug("[MdmDeviceAdminLifecycleListener][handleAgentStartup] - enabling admin silently");
            enableDeviceAdmin();
        } else {
            logger.debug("[MdmDeviceAdminLifecycleListener][handleAgentStartup] - no silent admin activation required");
        }
        logger.debug("[MdmDeviceAdminLifecycleListener][handleAgentStartup] - storing activation state");
        // Always runs, whether or not an enable was scheduled, so the next startup reports no
        // upgrade unless the build changes again.
        storeAdminEnabledState();
        logger.debug("[MdmDeviceAdminLifecycleListener][handleAgentStartup] - end");
    }

    // Sends nothing on first start. Otherwise it passes the stored and running build numbers, for
    // example 1200 and 1250, to AgentUpgradeMessages to build the message.
    private void sendAgentUpgradeNotification() {
        final SharedPreferences agentPreferences = context.getSharedPreferences(ADMIN_PREFERENCES, Context.MODE_PRIVATE);
        if (agentPreferences.contains(ENABLED_KEY)) {
            final int storedVersion = agentPreferences.getInt(ENABLED_KEY, 0);
            final Message2 upgradeMessage = AgentUpgradeMessages.createUpgradeMessage(storedVersion, version.getBuildNumber());
            logger.debugFormat("[MdmDeviceAdminLifecycleListener][sendAgentUpgradeNotification] Sending upgrade notification - %s", upgradeMessage);
            messageBus.send(upgradeMessage);
        }
    }

    // Only schedules the enable and returns; the administration manager runs later on the
    // scheduler's thread.
    private void enableDeviceAdmin() {

        logger.debug("[MdmDeviceAdminLifecycleListener][enableDeviceAdmin] - begin");
        // The admin is enabled on the scheduler after a short delay
        scheduledExecutorService.schedule(new Runnable() {
            @Override
            public void run() {
                mdmAdministrationManager.enableAdmin();
            }
        }, ADMIN_ENABLE_DELAY, TimeUnit.SECONDS);
        logger.debug("[MdmDeviceAdminLifecycleListener][enableDeviceAdmin] - end");
    }

    private boolean shouldEnableAdminSilently() {
        // Short-circuit OR in this order: once an earlier check is true, later ones such as the
        // database upgrade test are not evaluated. isAgentUpgrade reads the preferences a second
        // time here, still before the save.
        return isSilentActivationConfigExists() || isAgentUpgrade() || databaseHelper.needsUpgrade() || isVendorSilentAdminSupported();
    }

    // A missing key means first start and counts as no upgrade. Example: saved 1200 with running
    // 1250 gives true, and saved 1250 with running 1250 gives false. Saved 1300 with running 1250
    // also gives true, because only inequality is tested.
    private boolean isAgentUpgrade() {
        logger.debug("[MdmDeviceAdminLifecycleListener][isAgentUpgrade] - begin");
        boolean isUpgrade;
        final SharedPreferences agentPreferences = context.getSharedPreferences(ADMIN_PREFERENCES, Context.MODE_PRIVATE);
        if (agentPreferences.contains(ENABLED_KEY)) {
            // The default 0 is never returned here, because the key was checked to exist.
            final int storedVersion = agentPreferences.getInt(ENABLED_KEY, 0);
            isUpgrade = storedVersion != version.getBuildNumber();
            logger.debugFormat("[MdmDeviceAdminLifecycleListener][isAgentUpgrade] - upgrade storedVersion: %s, actualVersion: %s", storedVersion, version.getBuildNumber());
        } else {
            isUpgrade = false;
            logger.debug("[MdmDeviceAdminLifecycleListener][isAgentUpgrade] - first agent start - manual admin activation");
        }
        return isUpgrade;
    }

    private boolean isSilentActivationConfigExists() {

        boolean result;
        logger.debug("[MdmDeviceAdminLifecycleListener][isSilentActivationConfigExists] - begin");
        // Reads the setup file on each call; a missing key reads as 0.
        final int silentActivation = mcSetupFinder.readSetup().getIntOrDefault(SILENT_ADMIN_ACTIVATION_KEY, 0);
        // Only exactly 1 enables; 0, 2 or any other number does not.
        result = silentActivation == 1;
        logger.debugFormat("[MdmDeviceAdminLifecycleListener][isSilentActivationConfigExists] - end - configSilentActivation? %s", result);
        return result;
    }

    private boolean isVendorSilentAdminSupported() {

        // Whether the configured vendor API reports support for silent device admin.
        return agentConfiguration.getApiConfiguration().getVendor().isSilentDeviceAdmin();
    }

    private void storeAdminEnabledState() {

        logger.debug("[MdmDeviceAdminLifecycleListener][storeAdminEnabledState] - begin");
        final SharedPreferences agentPreferences = context.getSharedPreferences(ADMIN_PREFERENCES, Context.MODE_PRIVATE);
        final SharedPreferences.Editor preferencesEditor = agentPreferences.edit();
        // Later startups compare against this number in isAgentUpgrade.
        preferencesEditor.putInt(ENABLED_KEY, version.getBuildNumber());
        // commit writes synchronously, so the value is stored before startup handling returns.
        preferencesEditor.commit();
        logger.debug("[MdmDeviceAdminLifecycleListener][storeAdminEnabledState] - end");
    }

}

/*
 * Removes the agent from the device in two stages. Both public entry points queue a SimpleTask on
 * the pipeline, so the work waits behind earlier pipeline tasks, and the wipe variant first sends
 * a wipe message on the message bus. The task clears the stored connection settings, disables
 * device administration and then posts the package uninstall to the handler with a delay. Because
 * the task reports success as soon as that post is made, the pipeline moves on without waiting for
 * the uninstall itself.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.os.Handler;

import com.google.inject.Inject;

import net.quaritor.deployment.ConnectionSettings;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;

public class AgentUninstallService {

    /**
     * Delay in milliseconds for Handler.postDelayed: 10 * 1000 = 10000 ms, or 10 seconds.
     */
    private static final int AGENT_REMOVAL_DELAY = 10 * 1000;

    private final Context context;
    private final PackageManagerAdapter packageManager;
    private final DeviceAdministrationManager administrationManager;
    private final Pipeline pipeline;
    private final MessageBus messageBus;
    private final Handler handler;
    final Logger logger;

    private ConnectionSettings connectionSettings;

    @Inject
    public AgentUninstallService(
            Context context,
            PackageManagerAdapter packageManager,
            DeviceAdministrationManager administrationManager,
            Pipeline pipeline,
            MessageBus messageBus,
            Handler handler,
            Logger logger,
            ConnectionSettings connectionSettings
    ) {
        this.context = context;
        this.packageManager = packageManager;
        this.administrationManager = administrationManager;
        this.pipeline = pipeline;
        this.messageBus = messageBus;
        this.handler = handler;
        this.logger = logger;
        this.connectionSettings = connectionSettings;
    }

    public void wipeAndUninstall() {
        // The message is sent on the caller's thread, before the uninstall task is even queued.
        messageBus.send("net.quaritor.mobicontrol.agentWipe");
        uninstallAgent();
    }

    public void uninstallAgent() {
        // queued on the pipeline behind the tasks already pending
        pipeline.execute(new SimpleTask<Object, Throwable>() {
            @Override
            protected void executeInternal() throws Throwable {
                doUninstall();
            }
        });
    }

    final void doUninstall() {
        logger.debug("[AgentUninstallService][uninstallAgent] Removing device admin");
        // Connection settings are cleared before the admin is disabled; both steps run on the
        // pipeline's executor thread.
        disableDeviceAdminReactivation();
        administrationManager.disableAdmin();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                logger.debug("[AgentUninstallService][run] uninstalling agent");
                leaveForBetterWorld();
            }
        }, AGENT_REMOVAL_DELAY);
    }

    private void disableDeviceAdminReactivation() {
        connectionSettings.clearSettings();
    }

    final void leaveForBetterWorld() {
        try {
            // Uninstalls this app's own package; a status of 1 is logged, other statuses pass
            // silently, and any exception is logged rather than rethrown.
            int status = packageManager.uninstallApplication(context.getPackageName());
            if(status == 1) {
                logger.debug("[AgentUninstallService][leaveForBetterWorld] So long, and thanks for all the fish");
            }
        } catch(Exception ex) {
            logger.error("[AgentUninstallService][leaveForBetterWorld] Agent failed to uninstall itself", ex);
        }
    }
}

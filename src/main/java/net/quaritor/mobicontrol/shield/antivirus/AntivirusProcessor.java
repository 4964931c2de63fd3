/*
 * Admin policy that applies the stored antivirus configuration, restores protection when the
 * service starts and tears everything down on agent wipe. doApply activates the license when
 * needed and passes the stored config to AntivirusManager. The startup handler queues license
 * activation and a service start on the execution pipeline. doWipe applies an empty config while a
 * license is available, then removes notifications, the stored config and the license data.
 * License failures stop apply with a PolicyException but are only logged on startup and wipe.
 */
package net.quaritor.mobicontrol.shield.antivirus;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.obdator.engine.ActiveProtectionService;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processing.AdminPolicy;
import net.quaritor.mobicontrol.processing.PolicyException;
import net.quaritor.mobicontrol.shield.activation.BaseLicenseActivationManager;
import net.quaritor.mobicontrol.shield.activation.LicenseActivationException;

@SubscriberMarker
public class AntivirusProcessor extends AdminPolicy {

    private final AntivirusManager antivirusManager;
    private final AntivirusNotificationManager notificationManager;
    private final AntivirusConfigStorage antivirusConfigStorage;
    private final Logger logger;
    private final Context context;
    private final BaseLicenseActivationManager licenseActivatorManger;

    @Inject
    public AntivirusProcessor(AntivirusConfigStorage antivirusConfigStorage, AntivirusManager antivirusManager,
                              AntivirusNotificationManager notificationManager, AdminContext adminContext, Logger logger, Context context,
                              @Antivirus BaseLicenseActivationManager licenseActivatorManger, Pipeline executionPipeline) {
        super(adminContext, executionPipeline);
        this.antivirusConfigStorage = antivirusConfigStorage;
        this.antivirusManager = antivirusManager;
        this.notificationManager = notificationManager;
        this.logger = logger;
        this.context = context;
        this.licenseActivatorManger = licenseActivatorManger;
    }

    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.agentWipe"))
    @Override
    public void wipe() throws PolicyException {
        super.wipe();
    }

    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.service.startup"))
    public void activateAntivirusOnServiceStart() {
        // Runs through the execution pipeline instead of directly inside the startup message
        // handler.
        getExecutionPipeline().execute(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() {
                activateLicenseAndStartProtectionService();
            }
        });
    }

    @Override
    protected void doApply() throws PolicyException {
        try {
            boolean enabled = antivirusConfigStorage.isAntivirusEnabled();

            logger.debugFormat("[AntivirusProcessor][doApply] - enabled? %s", enabled);

            // When antivirus is disabled nothing happens here: the service is not stopped and the
            // license is not touched.
            if (enabled) {
                logger.debug("[AntivirusProcessor][doApply] - starting active protection service");

                // The license is activated before the config is read and applied to the engine.
                licenseActivatorManger.activateLicenseIfNeeded();
                AntivirusConfig antivirusConfig = antivirusConfigStorage.get();
                antivirusManager.apply(antivirusConfig);

                logger.debug("[AntivirusProcessor][doApply] - starting active protection service - done");
            }

        } catch (LicenseActivationException e) {
            throw new PolicyException("AntivirusProtection", e);
        }
    }

    @Override
    protected void doWipe() throws PolicyException {
        logger.debug("[AntivirusProcessor][doWipe] Start wiping");
        // Without a license the engine is not reconfigured, but the cleanup below still runs.
        if(licenseActivatorManger.isLicenseAvailable()) {
            try {
                licenseActivatorManger.activateLicenseIfNeeded();
                // Reruns the full apply sequence with empty settings, which among other steps
                // clears the engine's ignore list before the license data is removed.
                antivirusManager.apply(AntivirusConfig.empty());
            } catch (LicenseActivationException e) {
                // An activation failure is logged and does not stop the wipe.
                logger.errorFormat("[AntivirusProcessor][doWipe] Error in license activation");
            }
            logger.debug("[AntivirusProcessor][doWipe] Wiping Done");
        } else {
            logger.debug( "[AntivirusProcessor][doWipe] license is not present");
        }
        // These cleanups run whether or not the engine was reconfigured; the license is cleaned
        // last, after its use above.
        notificationManager.removeAllNotifications();
        antivirusConfigStorage.clean();
        licenseActivatorManger.clean();
    }

    @Override
    protected void doRollback() throws PolicyException {
        //do nothing
    }

    /**
     * If activation throws, the service start is skipped and the error is only logged at debug
     * level.
     */
    final void activateLicenseAndStartProtectionService() {
        logger.debug("[AntivirusProcessor][activateLicenseAndStartProtectionService] Starting active protection service");
        try {
            licenseActivatorManger.activateLicenseIfNeeded();
            Intent intent = new Intent(context, ActiveProtectionService.class);
            context.startService(intent);
            logger.debug("[AntivirusProcessor][activateLicenseAndStartProtectionService] Starting active protection service - done");
        } catch (LicenseActivationException e) {
            logger.debug("[AntivirusProcessor][activateLicenseAndStartProtectionService] Error in license activation");
        }
    }
}

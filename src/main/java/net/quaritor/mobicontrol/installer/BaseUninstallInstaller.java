/*
 * Listens on the message bus. When the subclass reports device admin active, it queues a pipeline
 * task that scans installed programs and uninstalls each package whose name matches the installer
 * pattern. The admin check happens when the message is received, before anything is queued, so a
 * message that arrives while admin is inactive is dropped rather than deferred. Subclasses supply
 * only the admin check, and their @Subscribe targets decide which topics trigger a scan.
 */
package net.quaritor.mobicontrol.installer;

import com.google.inject.Inject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;

import org.jetbrains.annotations.NotNull;

/**
 * Removes agent installer packages when device admin is active.
 */
public abstract class BaseUninstallInstaller implements MessageListener {

    private final ApplicationService applicationService;
    private final ApplicationInstallationService applicationInstallationService;
    private final Pipeline taskRunner;
    private final Logger logger;

    @Inject
    public BaseUninstallInstaller(@NotNull final ApplicationService applicationService, @NotNull final ApplicationInstallationService applicationInstallationService,
                                  @NotNull final Pipeline taskRunner, @NotNull final Logger logger) {
        this.applicationService = applicationService;
        this.applicationInstallationService = applicationInstallationService;
        this.taskRunner = taskRunner;
        this.logger = logger;
    }

    @Override
    public void receive(final Message2 message2) {
        logger.debugFormat("[BaseUninstallInstaller][receive] - begin - message: %s", message2.toString());

        if (isDeviceAdminActive()) {
            logger.debug("[BaseUninstallInstaller][receive]$[run] - begin");
            // Uninstalling runs as a pipeline task rather than on the delivering thread. The
            // Object result type carries nothing, since executeInternal returns no value.
            taskRunner.execute(new SimpleTask<Object, Throwable>() {
                @Override
                protected void executeInternal() throws Throwable {
                    uninstallInstallers();
                }
            });
            logger.debug("[BaseUninstallInstaller][receive]$[run] - end");
        } else {
            logger.debug("[BaseUninstallInstaller][receive]$[run] - device is not admin so it can not remove installer");
        }

        logger.debug("[BaseUninstallInstaller][receive] - end");
    }

    /**
     * @return true if admin is active.
     */
    protected abstract boolean isDeviceAdminActive();

    /**
     * Synchronized so that scans started by several messages run one at a time on this instance.
     */
    final synchronized void uninstallInstallers() {
        logger.debug("[BaseUninstallInstaller][uninstallInstaller] - begin");

        try {
            // Case-insensitive match of agent installer package names
            String patternString = "(?i)((.*mobicontrol)|(.*honeywell))(.*(installer).*)";
            Pattern pattern = Pattern.compile(patternString);

            for (String appName : applicationService.getInstalledPrograms()) {
                Matcher matcher = pattern.matcher(appName);
                if (matcher.find()) {
                    logger.infoFormat("[BaseUninstallInstaller] Removing agent installer {pkg=%s} ..", appName);
                    // Matches are uninstalled in turn. An ApplicationServiceException raised
                    // inside the loop ends the whole scan, so later matches stay installed until
                    // the next triggering message.
                    applicationInstallationService.uninstallApplication(appName);
                }
            }

        } catch (ApplicationServiceException e) {
            logger.error("[BaseUninstallInstaller][uninstallInstaller] - error!", e);
        }

        logger.debug("[BaseUninstallInstaller][uninstallInstaller] - end");
    }
}

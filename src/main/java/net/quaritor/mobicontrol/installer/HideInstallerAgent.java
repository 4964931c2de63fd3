/*
 * Reacts to the admin onEnabled and onDisabled topics by disabling or re-enabling launch of system
 * packages whose names match the installer pattern. Both directions rebuild the package list from
 * the system programs present at that moment, so a package installed between the two messages is
 * handled too. Each package is changed separately, and a failure on one is logged without stopping
 * the rest. Unlike the uninstall path, no admin state check is made here; the topic alone decides
 * the action.
 */
package net.quaritor.mobicontrol.installer;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationControlManagerException;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;

import org.jetbrains.annotations.NotNull;

/**
 * Hides/shows the agent installer from launcher when admin is activated/deactivated.
 */
@Subscribe(
        targets = {
                @MessageTarget(topic = "net.quaritor.mobicontrol.admin.onEnabled"),
                @MessageTarget(topic = "net.quaritor.mobicontrol.admin.onDisabled")
        }
)
public class HideInstallerAgent implements MessageListener {

    private final ApplicationControlManager applicationControlManager;
    private final ApplicationManager applicationManager;
    private final Logger logger;

    @Inject
    public HideInstallerAgent(@NotNull final ApplicationControlManager applicationControlManager, @NotNull final ApplicationManager applicationManager, @NotNull final Logger logger) {
        this.applicationControlManager = applicationControlManager;
        this.applicationManager = applicationManager;
        this.logger = logger;
    }

    @Override
    public void receive(final Message2 message2) {
        logger.debugFormat("[HideInstallerAgent][receive] - begin - message: %s", message2);

        // Any other topic falls through both branches, and only the debug lines are logged.
        if (message2.hasTopic("net.quaritor.mobicontrol.admin.onEnabled")) {
            hideSystemInstallers();
        } else if (message2.hasTopic("net.quaritor.mobicontrol.admin.onDisabled")) {
            showSystemInstallers();
        }

        logger.debug("[HideInstallerAgent][receive] - end");
    }

    private void hideSystemInstallers() {
        logger.debug("[HideInstallerAgent][hideSystemInstallerIcon] - begin");

        // disable launching of each installer package found
        for (String installerPackage : findInstallerPackages()) {
            // The try sits inside the loop, so one package that cannot be disabled does not leave
            // the remaining matches launchable.
            try {
                applicationControlManager.disableApplicationLaunch(installerPackage);
            } catch (ApplicationControlManagerException e) {
                logger.error("[HideInstallerAgent][hideSystemInstallerIcon] - exception", e);
            }
        }

        logger.debug("[HideInstallerAgent][hideSystemInstallerIcon] - end");
    }

    private void showSystemInstallers() {
        logger.debug("[HideInstallerAgent][hideSystemInstallerIcon] - begin");

        // enable launching of each installer package found
        for (String installerPackage : findInstallerPackages()) {
            // Same per-package handling as hiding: a failed enable is logged and the loop moves on
            // to the next package.
            try {
                applicationControlManager.enableApplicationLaunch(installerPackage);
            } catch (ApplicationControlManagerException e) {
                logger.error("[HideInstallerAgent][hideSystemInstallerIcon] - exception", e);
            }
        }

        logger.debug("[HideInstallerAgent][showSystemInstallerIcon] - end");
    }

    private List<String> findInstallerPackages() {
        final List<String> installerPackages = new ArrayList<>();
        // Case-insensitive match of agent installer package names
        final String patternString = "(?i)((.*mobicontrol)|(.*honeywell))(.*(installer).*)";
        final Pattern pattern = Pattern.compile(patternString);

        // Only system programs are searched here, whereas the uninstall scan lists installed
        // programs through ApplicationService.
        for (String packageName : applicationManager.getInstalledSystemPrograms()) {
            if (pattern.matcher(packageName).find()) {
                installerPackages.add(packageName);
            }
        }
        return installerPackages;
    }
}

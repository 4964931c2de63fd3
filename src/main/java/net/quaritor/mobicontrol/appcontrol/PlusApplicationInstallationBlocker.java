package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;

import org.jetbrains.annotations.NotNull;

/**
 * Application Installation blocker for MobiControl running on Plus device.
 * Since we cannot block installation we will just remove packages that are not white listed or are black listed.
 */
@SubscriberMarker
public class PlusApplicationInstallationBlocker {
    private final ApplicationControlSettingsStorage settings;
    private final ApplicationInstallationService applicationInstallationService;

    /**
     * Creates new instance of plus application installation blocker
     *
     * @param settings                        Application settings storage
     * @param applicationInstallationService  Application installation services that perform application installation
     */
    @Inject
    public PlusApplicationInstallationBlocker(@NotNull final ApplicationControlSettingsStorage settings,
                            @NotNull final ApplicationInstallationService applicationInstallationService) {
        this.settings = settings;
        this.applicationInstallationService = applicationInstallationService;
    }

    /**
     * The filter is empty, so every PACKAGE_INSTALLED message is handled. The payload is expected
     * to carry the package name under "package".
     */
    @Subscribe(targets =
                @MessageTarget(
                        filter = "",
                        topic = "net.quaritor.mobicontrol.PACKAGE_INSTALLED"
                ))
    public void blockInstallation(Message2 message) throws ApplicationServiceException {
        String packageName = message.getData().getString("package");
        // Only the settings for the empty container are consulted. In None mode nothing is
        // removed.
        ApplicationList settings = this.settings.getContainerSettings(Container.empty());
        if (settings.isSameMode(ProgramControlMode.Whitelist)) {
            blockNotWhitelisted(packageName, settings);
        } else if (settings.isSameMode(ProgramControlMode.Blacklist)) {
            blockBlacklisted(packageName, settings);
        }
    }

    /**
     * In whitelist mode, any installed package not on the list is uninstalled after the fact.
     */
    private void blockNotWhitelisted(String packageName, ApplicationList settings) throws ApplicationServiceException {
        if (!settings.containsPackageName(packageName)) {
            applicationInstallationService.uninstallApplication(packageName);
        }
    }

    /**
     * In blacklist mode, only packages on the list are uninstalled.
     */
    private void blockBlacklisted(String packageName, ApplicationList settings) throws ApplicationServiceException {
        if (settings.containsPackageName(packageName)) {
            applicationInstallationService.uninstallApplication(packageName);
        }
    }
}

/*
 * Keeps apps from being uninstalled while the PreventUninstallApps feature is on. setFeatureState
 * records the state and calls disableManagedAppsUninstall or enableManagedAppsUninstall on the
 * injected block service. onPackageInstalled is subscribed on the message bus to the
 * package-installed topic and extends the block to each newly installed package. Installs whose
 * message source is "mdm" are blocked at once. Others are blocked by a one-shot timer after 2500
 * ms, which checks the state again when it fires.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import com.google.inject.Inject;

import java.util.Timer;
import java.util.TimerTask;

import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.appcontrol.ApplicationUninstallBlockService;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

@SubscriberMarker
public class DisableAppUninstallFeature extends BaseFeature {

    private static final int DELAY_MS = 2500;

    private final ApplicationUninstallBlockService uninstallBlockService;
    /**
     * Volatile because it is written by setFeatureState and read from message-bus callbacks and
     * from timer threads.
     */
    private volatile boolean featureState;

    @Inject
    public DisableAppUninstallFeature(@NotNull final SettingsStorage storage, @NotNull final ApplicationUninstallBlockService blockService,
            @NotNull Logger logger) {
        super(storage, createKey("PreventUninstallApps"), logger);

        uninstallBlockService = blockService;
    }

    @Override
    public boolean getFeatureState() {
        return featureState;
    }

    @Override
    protected void setFeatureState(final boolean aState) throws FeatureException {
        getLogger().debugFormat("[EnterpriseMdmDisableAppsUninstallFeature][setFeatureState] - expected=%s", aState);
        this.featureState = aState;

        if (aState) {
            getLogger().debug("[EnterpriseMdmDisableAppsUninstallFeature] Disabling Apps uninstallation ..");
            uninstallBlockService.disableManagedAppsUninstall();
        } else {
            getLogger().debug("[EnterpriseMdmDisableAppsUninstallFeature] Enabling Apps uninstallation ..");
            uninstallBlockService.enableManagedAppsUninstall();
        }
    }

    /**
     * Does nothing while the feature is off, so installs made while uninstall is allowed are never
     * blocked later.
     */
    @Subscribe(targets = { @MessageTarget(topic = "net.quaritor.mobicontrol.PACKAGE_INSTALLED") })
    public void onPackageInstalled(final Message2 message) {
        if (getFeatureState()) {
            final String packageName = message.getBundle().getString("package");
            if ("mdm".equals(message.getSource()) && getFeatureState()) {
                disableUninstallFor(packageName);
            } else {
                // Each such install gets its own Timer. If the feature is turned off within the
                // 2500 ms, the task finds the state false and leaves the package alone.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (getFeatureState()) {
                            disableUninstallFor(packageName);
                        }
                    }
                }, DELAY_MS);
            }
        }
    }

    /**
     * Synchronized because calls can arrive at the same time from the message-bus thread and from
     * several timer threads.
     */
    private synchronized void disableUninstallFor(final String packageName) {
        uninstallBlockService.disableManagedAppUninstall(packageName);
    }

}

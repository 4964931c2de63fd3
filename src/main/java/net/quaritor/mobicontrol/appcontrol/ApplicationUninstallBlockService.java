/*
 * Blocks and unblocks uninstallation of MDM-managed applications through an
 * ApplicationLockManager. It keeps two preference lists: one of packages this service blocked and
 * may later unblock, and one of permanently blocked packages that the bulk unblock skips. Public
 * methods and message-bus handlers only queue SimpleTasks on the execution pipeline; the matching
 * Internal methods do the work when the pipeline runs them. Permanent blocks are added on the
 * BLOCK_UNINSTALL message and reapplied on the feature apply message. They are dropped when a
 * PACKAGE_UNINSTALLED message names the package. The agent's own package is skipped by both bulk
 * paths and by the single-package lookup.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.pipeline.PipelineTag;
import net.quaritor.mobicontrol.pipeline.SimpleTask;

import org.jetbrains.annotations.NotNull;

@SubscriberMarker
public class ApplicationUninstallBlockService {

    private static final String TAG = "ApplicationUninstallBlockService";

    private final ApplicationManager applicationManager;
    final ApplicationLockManager applicationLockManager;
    private final ApplicationInstallationInfoManager applicationInstallationInfoManager;
    private final Context context;
    private final Logger logger;
    private final Pipeline executionPipeline;
    /**
     * Packages whose uninstall this service disabled. The bulk enable path re-enables only
     * packages listed here.
     */
    private final BaseListedItemsPreference uninstallBlockedPreference;
    /**
     * Permanent blocks. Within this class, entries are added only by
     * onPackageBlockUninstallPersist and removed only by onPackageRemoved, and the bulk enable
     * path never lifts them.
     */
    final BaseListedItemsPreference uninstallBlockedPermanentPreference;

    @Inject
    public ApplicationUninstallBlockService(@NotNull final Context context,
                                            @NotNull final ApplicationManager applicationManager,
                                            @NotNull final ApplicationLockManager applicationLockManager,
                                            @NotNull final ApplicationInstallationInfoManager applicationInstallationInfoManager,
                                            @NotNull final Logger logger,
                                            @NotNull final Pipeline executionPipeline,
                                            @NotNull final UninstallBlockedPreference uninstallBlockedPreference,
                                            @NotNull final UninstallBlockedPermanentPreference uninstallBlockedPermanentPreference) {
        this.applicationManager = applicationManager;
        this.applicationLockManager = applicationLockManager;
        this.applicationInstallationInfoManager = applicationInstallationInfoManager;
        this.context = context;
        this.logger = logger;
        this.executionPipeline = executionPipeline;
        this.uninstallBlockedPreference = uninstallBlockedPreference;
        this.uninstallBlockedPermanentPreference = uninstallBlockedPermanentPreference;
    }

    @PipelineTag
    public void enableManagedAppsUninstall() {
        // The work is handed to the pipeline rather than done here, so when it runs depends on the
        // pipeline.
        executionPipeline.execute(new SimpleTask<Void, Exception>() {
            @Override
            protected void executeInternal() {
                enabledManagedAppsUninstallInternal();
            }
        });
    }

    @PipelineTag
    public void disableManagedAppsUninstall() {
        executionPipeline.execute(new SimpleTask<Void, Exception>() {
            @Override
            protected void executeInternal() {
                disableManagedAppsUninstallInternal();
            }
        });
    }

    @PipelineTag
    public void disableManagedAppUninstall(@NotNull final String packageName) {
        executionPipeline.execute(new SimpleTask<Void, Exception>() {
            @Override
            protected void executeInternal() {
                // packageName is captured by the anonymous task, which is why the parameter is
                // final.
                disableManagedAppUninstallInternal(packageName);
            }
        });
    }

    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.feature", filter = "apply"))
    @PipelineTag
    public void onApplyPermanentUninstallBlocks(@NotNull final Message2 message) {
        logger.debugFormat("[%s][onApplyPermanentUninstallBlocks] - begin", TAG);
        executionPipeline.execute(new SimpleTask<Void, Exception>() {
            @Override
            protected void executeInternal() {
                applyPermanentUninstallationBlocksInternal();
            }
        });

        logger.debugFormat("[%s][onApplyPermanentUninstallBlocks] - end", TAG);
    }

    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.PACKAGE_UNINSTALLED", filter = ""))
    @PipelineTag
    public void onPackageRemoved(@NotNull final Message2 message) {
        // The package name is read from the message's extra data under the key "package" now,
        // before the task is queued.
        final String packageName = message.getExtraData().getString("package");
        logger.debugFormat("[ApplicationUninstallBlockService][onPackageRemoved] - packageName: %s", packageName);
        executionPipeline.execute(new SimpleTask<Void, Exception>() {
            @Override
            protected void executeInternal() {
                // Only the permanent list is updated; an entry for the same package in
                // uninstallBlockedPreference stays there.
                uninstallBlockedPermanentPreference.remove(packageName);
            }
        });
    }

    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.BLOCK_UNINSTALL"))
    @PipelineTag
    public void onPackageBlockUninstallPersist(@NotNull final Message2 message) {
        logger.debugFormat("[%s][onPackageBlockUninstallPersist] - begin", TAG);
        final String packageName = message.getExtraData().getString("package");
        logger.debugFormat("[ApplicationUninstallBlockService][onPackageBlockUninstallPersist] - packageName: %s", packageName);

        executionPipeline.execute(new SimpleTask<Void, Exception>() {
            @Override
            protected void executeInternal() {
                // Recording the package in the permanent list lets
                // applyPermanentUninstallationBlocksInternal reapply the block and keeps the bulk
                // enable path from lifting it. The block is applied without checking whether the
                // package is managed or installed.
                uninstallBlockedPermanentPreference.add(packageName);
                applicationLockManager.disableApplicationUninstallation(packageName);
            }
        });
        logger.debugFormat("[%s][onPackageBlockUninstallPersist] - end", TAG);

    }

    /**
     * Re-enables uninstall for each app that getApplicationsInfo reports, that is on the managed
     * installed list and that is not the agent. An empty managed list makes the method return
     * without touching either preference.
     */
    final void enabledManagedAppsUninstallInternal() {
        final List<String> managedInstalledList = applicationInstallationInfoManager.getManagedInstalledList();
        if (!managedInstalledList.isEmpty()) {
            for (ApplicationInfo info : applicationManager.getApplicationsInfo()) {
                if (!isAgentApplication(info.getPackageName()) && managedInstalledList.contains(info.getPackageName())) {
                    enableManagedAppsUninstall(info);
                }
            }

            // Clears the whole blocked list after the loop. This includes entries skipped because
            // they were permanently blocked or not reported by getApplicationsInfo.
            uninstallBlockedPreference.removeAll();
        }
    }

    /**
     * Mirror of the bulk enable: blocks each managed app except the agent and adds each newly
     * blocked one to the blocked list. Nothing happens when the managed list is empty.
     */
    final void disableManagedAppsUninstallInternal() {
        List<String> managedInstalledList = applicationInstallationInfoManager.getManagedInstalledList();
        if (!managedInstalledList.isEmpty()) {
            for (ApplicationInfo app : applicationManager.getApplicationsInfo()) {
                if (!isAgentApplication(app.getPackageName()) && managedInstalledList.contains(app.getPackageName())) {
                    disableManagedAppUninstall(app);
                }
            }
        }
    }

    /**
     * Single-package path: the package must be on the managed list, must not be the agent, must be
     * known to getApplicationInfo and must currently allow uninstall. disableManagedAppUninstall
     * then also checks that it is installed and not permanently blocked.
     */
    final void disableManagedAppUninstallInternal(String packageName) {
        Optional<ApplicationInfo> mdmInstalledApplicationInfo = getMdmInstalledApplicationInfo(packageName);
        logger.debugFormat("[%s][disableManagedAppUninstallInternal] App info=%s", getClass().getSimpleName(), mdmInstalledApplicationInfo);
        if (mdmInstalledApplicationInfo.isPresent() && mdmInstalledApplicationInfo.get().isUninstallationEnabled()) {
            disableManagedAppUninstall(mdmInstalledApplicationInfo.get());
        }
    }

    /**
     * Synchronized on this instance, as disableManagedAppUninstall is, so a lock-manager call and
     * its list update are not interleaved with the other method's. Acts only when uninstall is
     * currently disabled, the package is not permanently blocked and this service recorded the
     * block. For example, a package blocked through BLOCK_UNINSTALL is on the permanent list and
     * stays blocked.
     */
    private synchronized void enableManagedAppsUninstall(@NotNull final ApplicationInfo info) {
        if (!info.isUninstallationEnabled() && !isPermanentlyBlocked(info.getPackageName()) && isBlocked(info.getPackageName())) {
            logger.debugFormat("\t [%s] Enabling uninstall of %s", TAG, info.getPackageName());
            applicationLockManager.enableApplicationUninstallation(info.getPackageName());
            uninstallBlockedPreference.remove(info.getPackageName());
        }
    }

    /**
     * Requires the installation info manager to report the package installed, the package not to
     * be permanently blocked and uninstall to be currently enabled. Only then is the package
     * blocked and added to the blocked list, which lets the bulk enable undo it later.
     */
    private synchronized void disableManagedAppUninstall(@NotNull final ApplicationInfo info) {
        if (applicationInstallationInfoManager.isApplicationInstalled(info.getPackageName())) {
            if (!isPermanentlyBlocked(info.getPackageName()) && info.isUninstallationEnabled()) {
                logger.debugFormat("\t [%s] Disabling uninstall of %s", TAG, info.getPackageName());
                applicationLockManager.disableApplicationUninstallation(info.getPackageName());
                uninstallBlockedPreference.add(info.getPackageName());
            }
        }
    }

    /**
     * Reapplies every permanent block whose package is still installed. Entries for packages that
     * are not installed are skipped and left in the list.
     */
    final void applyPermanentUninstallationBlocksInternal() {
        List<String> packageNames = uninstallBlockedPermanentPreference.read();
        for (String packageName : packageNames) {
            if (applicationInstallationInfoManager.isApplicationInstalled(packageName)) {
                logger.debugFormat("\t [%s][onApplyPermanentUninstallBlocks] Disabling uninstall of %s", TAG, packageName);
                applicationLockManager.disableApplicationUninstallation(packageName);
            }
        }
    }

    // Utility methods
    private boolean isAgentApplication(String packageName) {
        // Case-insensitive comparison with the agent's own package name taken from the Context.
        return packageName.equalsIgnoreCase(context.getPackageName());
    }

    private boolean isBlocked(String packageName) {
        return uninstallBlockedPreference.hasItem(packageName);
    }

    private boolean isPermanentlyBlocked(String packageName) {
        return uninstallBlockedPermanentPreference.hasItem(packageName);
    }

    /**
     * Returns absent for the agent, for packages not on the managed list, and when
     * getApplicationInfo returns null.
     */
    private Optional<ApplicationInfo> getMdmInstalledApplicationInfo(String packageName) {
        final ApplicationInfo applicationInfo = applicationManager.getApplicationInfo(packageName);
        final List<String> managedInstalledList = applicationInstallationInfoManager.getManagedInstalledList();
        final Optional<ApplicationInfo> mdmInstalledApplicationInfo;
        if (isAgentApplication(packageName) || !managedInstalledList.contains(packageName)) {
            logger.debugFormat("[%s][getMdmInstalledApplicationInfo] Pkg{%s} not MDM installed!", TAG, packageName);
            mdmInstalledApplicationInfo = Optional.absent();
        } else {
            mdmInstalledApplicationInfo = Optional.fromNullable(applicationInfo);
        }
        return mdmInstalledApplicationInfo;
    }
}

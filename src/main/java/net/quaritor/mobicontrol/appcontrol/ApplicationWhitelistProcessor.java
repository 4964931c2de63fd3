/*
 * Drives the whitelist policy: on message-bus events it reads the stored application list and asks
 * the whitelist manager to apply, remove or extend blocking. readActiveSettings is the gate shared
 * by all entry points, and an absent result turns apply, rollback, wipe and package refresh into
 * no-ops. Each manager call, settings write and cleanup runs inside an AdminTask that wraps a
 * SimpleTask, is bound to the injected admin context and is handed to the execution pipeline. Wipe
 * submits a rollback task before a settings cleanup task, and both use one settings snapshot.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;
import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processing.Policy;
import net.quaritor.mobicontrol.processing.PolicyException;
import net.quaritor.mobicontrol.util.KeyValueStore;

import org.jetbrains.annotations.NotNull;

@SubscriberMarker
public class ApplicationWhitelistProcessor implements Policy {

    /**
     * Receives apply, remove and block requests, but only after readActiveSettings has produced a
     * list.
     */
    final BaseApplicationWhitelistManager whitelistManager;
    private final Logger logger;
    /**
     * Source of the stored application list; apply(KeyValueStore) writes to it and wipe cleans it
     * up.
     */
    final ApplicationControlSettingsStorage settings;
    /**
     * Handed to each AdminTask together with its inner task.
     */
    private final AdminContext adminContext;
    /**
     * Runs every AdminTask built in this class.
     */
    private final Pipeline executionPipeline;

    @Inject
    public ApplicationWhitelistProcessor(
            @NotNull ApplicationControlSettingsStorage settings,
            @NotNull BaseApplicationWhitelistManager whitelistManager,
            @NotNull Logger logger,
            @NotNull AdminContext adminContext,
            @NotNull Pipeline executionPipeline) {
        this.whitelistManager = whitelistManager;
        this.logger = logger;
        this.settings = settings;
        this.adminContext=adminContext;
        this.executionPipeline = executionPipeline;
    }

    /**
     * Triggered at service startup and by feature messages filtered as apply.
     */
    @Subscribe(targets = {
            @MessageTarget(topic = "net.quaritor.mobicontrol.service.startup"),
            @MessageTarget(topic = "net.quaritor.mobicontrol.feature", filter = "apply")
    })
    @Override
    public void apply() throws PolicyException {
        // Settings are read here on the calling thread, before the task is built, so the task
        // works on this snapshot and does not read them again.
        Optional<ApplicationList> currentSettings = readActiveSettings();
        applyWithSettings(currentSettings);
    }

    /**
     * Writes the given values first and then reads them back inside the same task, so the applied
     * whitelist reflects the new values. If the new values are empty or not in whitelist mode,
     * nothing is applied, but the values remain written.
     */
    public void apply(final KeyValueStore keyValueStore) throws PolicyException {
        executionPipeline.execute(new AdminTask(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                settings.writeSettings(keyValueStore);
                Optional<ApplicationList> currentSettings = readActiveSettings();
                if (currentSettings.isPresent()) {
                    whitelistManager.applyWhitelist(currentSettings.get());
                }
            }
        }, adminContext));
    }

    /**
     * Removes the whitelist only when the stored list is currently active; the list contents are
     * not passed to the manager.
     */
    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.feature", filter = "rollback"))
    @Override
    public void rollback() throws PolicyException {
        Optional<ApplicationList> currentSettings = readActiveSettings();
        rollbackWithSettings(currentSettings);
    }

    /**
     * Removal is submitted before cleanup, and both tasks receive the single snapshot read here.
     */
    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.agentWipe"))
    @Override
    public void wipe() throws PolicyException {
        Optional<ApplicationList> currentSettings = readActiveSettings();
        rollbackWithSettings(currentSettings);
        wipeWithSettings(currentSettings);
    }

    /**
     * Runs for package installation messages; the new package name comes from the message extras
     * under the key package.
     */
    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.PACKAGE_INSTALLED", filter = ""))
    public void refreshWhitelist(final Message2 message) throws PolicyException {
        logger.debugFormat("[%s][refreshWhitelist] - begin", getClass().getName());
        executionPipeline.execute(new AdminTask(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                String packageName = message.getExtraData().getString("package");
                    refreshWhitelistForPackage(packageName);
            }
        }, adminContext));
        logger.debugFormat("[%s][refreshWhitelist] - end", getClass().getName());
    }

    private void applyWithSettings(final Optional<ApplicationList> optional) {
        executionPipeline.execute(new AdminTask(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                if (optional.isPresent()) {
                    whitelistManager.applyWhitelist(optional.get());
                }
            }
        }, adminContext));
    }

    private void rollbackWithSettings(final Optional<ApplicationList> optional) {
        executionPipeline.execute(new AdminTask(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                if (optional.isPresent()) {
                    whitelistManager.removeWhitelist();
                }
            }
        }, adminContext));
    }

    private void wipeWithSettings(final Optional<ApplicationList> optional) {
        executionPipeline.execute(new AdminTask(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                if (optional.isPresent()) {
                    settings.cleanupSettings(optional.get());
                }
            }
        }, adminContext));
    }

    /**
     * Blocks the named package only when a whitelist is active and does not contain it. For
     * example, with an active list {a, b}, installing c blocks c, while installing a does nothing.
     */
    final void refreshWhitelistForPackage(String packageName) throws ApplicationWhitelistManagerException {
        Optional<ApplicationList> currentSettings = readActiveSettings();
        if (currentSettings.isPresent() && !currentSettings.get().containsPackageName(packageName)) {
            whitelistManager.blockNewlyAddedNotWhitelistedApplications(packageName);
        }
    }

    /**
     * Reads the settings of the empty container and treats them as active only when the list has
     * entries and its mode is Whitelist. Any other case returns absent, which each caller treats
     * as no whitelist.
     */
    final Optional<ApplicationList> readActiveSettings() {
        ApplicationList currentSettings = settings.getContainerSettings(Container.empty());
        if (currentSettings.isEmpty() || !currentSettings.isSameMode(ProgramControlMode.Whitelist)) {
            return Optional.absent();
        }
        return Optional.of(currentSettings);
    }

}

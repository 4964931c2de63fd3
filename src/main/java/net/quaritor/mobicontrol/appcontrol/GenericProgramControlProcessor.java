/*
 * Enforces the program-control policy by driving an ApplicationControlManager from the package
 * list kept in ApplicationControlSettingsStorage. apply stores incoming settings and then runs
 * doApply inside one admin task on the execution pipeline, so enforcement reads the list just
 * written. doApply disables launch of listed packages only for a blacklist, doRollback re-enables
 * every listed package, and doWipe rolls back before cleaning the stored settings. Separately,
 * uninstall requests are queued as pending actions, and messages on the uninstallation topic carry
 * an intent that is started as an activity.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;
import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processing.FeaturePolicy;
import net.quaritor.mobicontrol.processing.PolicyException;
import net.quaritor.mobicontrol.util.KeyValueStore;
import net.quaritor.mobicontrol.util.Preconditions2;

import org.jetbrains.annotations.NotNull;

/**
 * Program Control Processor
 *
 */
public class GenericProgramControlProcessor extends FeaturePolicy {

    private final ApplicationControlManager applicationControlManager;
    private final Logger logger;
    private final PendingActionManager pendingActionManager;
    private final Context context;
    /**
     * Package-private; doApply, doRollback and doWipe each read the list afresh from it for the
     * empty container.
     */
    final ApplicationControlSettingsStorage settings;

    /**
     * Creates a {@link GenericProgramControlProcessor} instance.
     *
     * @param applicationControlManagerArg
     *            an instance of {@link ApplicationControlManager}
     * @param settingsArg
     *            an instance of {@link ApplicationControlSettingsStorage}
     * @param loggerArg
     *            an instance of {@link Logger}
     * @param adminContextArg
     *            an instance of AdminContext {@link AdminContext}
     * @param pendingActionManagerArg
     *            an instance of {@link PendingActionManager}
     * @param pipelineArg
     *            instance of {@link Pipeline}
     * @param contextArg
     *            an instance of {@link Context}
     */
    @Inject
    public GenericProgramControlProcessor(@NotNull final ApplicationControlManager applicationControlManagerArg,
                                          @NotNull final ApplicationControlSettingsStorage settingsArg,
                                          @NotNull final Logger loggerArg, @NotNull final AdminContext adminContextArg,
                                          @NotNull final PendingActionManager pendingActionManagerArg, @NotNull final Pipeline pipelineArg, @NotNull final Context contextArg) {
        super(adminContextArg, pipelineArg);
        logger = loggerArg;
        applicationControlManager = applicationControlManagerArg;
        settings = settingsArg;
        pendingActionManager = pendingActionManagerArg;
        context = contextArg;
    }

    /**
     * Rejects null or empty names through Preconditions2 before queuing; the action is built from
     * the context and package name by AppcontrolPendingActions.
     */
    public void requestUninstallation(final String packageName) {
        Preconditions2
                .checkNotNullOrEmpty(packageName, "packageName parameter can't be null or empty.");

        pendingActionManager.addAction(AppcontrolPendingActions.createUninstallAction(context, packageName));
    }

    public void cleanupUninstallationRequest(final String packageName) {
        Preconditions2
                .checkNotNullOrEmpty(packageName, "packageName parameter can't be null or empty.");
        // Deletes by the id createId derives from the package name, so it only finds an uninstall
        // action stored under that same id.
        pendingActionManager.deleteActionById(AppcontrolPendingActions.createId(packageName));
    }

    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.appcontrol.APPLICATION_UNINSTALLATION"))
    public void processApplicationUninstallation(final Message2 message) {
        // The intent is read from the message payload and launched with the processor's context.
        Intent intent = AppcontrolPendingActions.readPendingActionIntent(message);
        context.startActivity(intent);
    }

    public void apply(final KeyValueStore data) {
        final Pipeline pipeline = getExecutionPipeline();

        // Writing and applying run in the same task, so doApply reads the settings this call
        // wrote; a MobiControlException from either step ends the task.
        pipeline.execute(new AdminTask(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                settings.writeSettings(data);
                doApply();
            }
        }, getAdminContext()));
    }


    @Override
    protected void doApply() throws PolicyException {
        try {

            // Container.empty() selects the settings not tied to a specific container, the same
            // key rollback and wipe use.
            final ApplicationList list = settings.getContainerSettings(Container.empty());
            // A whitelist names the apps that stay allowed: only a blacklist is disabled here.
            if (!list.isSameMode(ProgramControlMode.Blacklist)) {
                return;
            }

            // An exception for one package stops the loop, leaving later packages untouched, and
            // is rethrown as a PolicyException tagged appcontrol.
            for (final String packageName : list.getPackageNames()) {
                logger.debugFormat("Disabling package %s", packageName);
                applicationControlManager.disableApplicationLaunch(packageName);
            }
        } catch (ApplicationControlManagerException e) {
            throw new PolicyException("appcontrol", "Apply failed", e);
        }
    }

    @Override
    protected void doWipe() throws PolicyException {
        // Rollback runs while the list is still stored, so it re-enables from the list that was
        // enforced; if it throws, the settings are not cleaned up.
        doRollback();
		
        final ApplicationList list = settings.getContainerSettings(Container.empty());
        settings.cleanupSettings(list);
    }

    @Override
    protected void doRollback() throws PolicyException {
        try {
            // Unlike doApply there is no mode check: every listed package is re-enabled, whitelist
            // or blacklist.
            final ApplicationList list = settings.getContainerSettings(Container.empty());

            for (final String packageName : list.getPackageNames()) {
                logger.debugFormat("Enabling package %s", packageName);
                applicationControlManager.enableApplicationLaunch(packageName);
            }
        } catch (ApplicationControlManagerException e) {
            throw new PolicyException("appcontrol", "Rollback failed", e);
        }
    }
}

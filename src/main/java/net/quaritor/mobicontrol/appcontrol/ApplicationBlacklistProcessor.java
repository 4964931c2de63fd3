/*
 * Runs the blacklist mode of app control for each container when startup, feature apply, feature
 * rollback or agent wipe messages arrive. readActiveSettings builds a map of container to its
 * stored application list and keeps only non-empty lists in Blacklist mode. Each operation wraps
 * its work in an AdminTask with the shared admin context and runs it through the execution
 * pipeline. Inside the task, each container's ApplicationBlackListManager policy applies or
 * removes that container's list. A wipe queues a rollback task before a task that clears the
 * stored settings, and both use one map read beforehand.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;
import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.PolicyManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processing.Policy;
import net.quaritor.mobicontrol.processing.PolicyException;
import net.quaritor.mobicontrol.util.KeyValueStore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Applier for {@link ProgramControlMode#Blacklist} mode for {@link Container}.
 */
@SubscriberMarker
public class ApplicationBlacklistProcessor implements Policy {

    private final Pipeline executionPipeline;
    /**
     * The storage is left package-private. Inside the anonymous tasks, a local or parameter named
     * settings hides it, so those tasks reach it as ApplicationBlacklistProcessor.this.settings.
     */
    final ApplicationControlSettingsStorage settings;
    private final PolicyManager containerManager;
    private final Logger logger;
    private final AdminContext adminContext;

    @Inject
    public ApplicationBlacklistProcessor(@NotNull ApplicationControlSettingsStorage settings, @NotNull PolicyManager containerManager,
                                         @NotNull Logger logger, @NotNull AdminContext adminContext, @NotNull Pipeline executionPipeline) {
        this.settings = settings;
        this.containerManager = containerManager;
        this.logger = logger;
        this.adminContext = adminContext;
        this.executionPipeline = executionPipeline;
    }

    @Override
    @Subscribe(targets = {
            @MessageTarget(topic = "net.quaritor.mobicontrol.service.startup"),
            @MessageTarget(topic = "net.quaritor.mobicontrol.feature", filter = "apply") })
    public void apply() throws PolicyException {
        // The map is read when apply() is called and captured by the task. The KeyValueStore
        // overload instead reads its map inside the task.
        applyWithSettings(readActiveSettings());
    }

    /**
     * Storing the incoming settings and applying them happen in one admin task. Because the read
     * follows the write, the blacklists applied always reflect the values just written.
     */
    public void apply(final KeyValueStore settings) throws PolicyException {
        final SimpleTask<Void, MobiControlException> definition = new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                // The outer storage field is named explicitly because the parameter settings hides
                // it. The incoming store is persisted first so readActiveSettings on the next line
                // can see it.
                ApplicationBlacklistProcessor.this.settings.writeSettings(settings);
                final Map<Container, ApplicationList> settings = readActiveSettings();
                for(Container container : settings.keySet()) {
                    applyBlacklist(settings.get(container));
                }
            }
        };

        executionPipeline.execute(new AdminTask(definition, adminContext));
    }

    @Override
    @Subscribe(targets = { @MessageTarget(topic = "net.quaritor.mobicontrol.feature", filter = "rollback") })
    public void rollback() throws PolicyException {
        rollbackWithSettings(readActiveSettings());
    }

    @Override
    @Subscribe(targets = @MessageTarget(topic = "net.quaritor.mobicontrol.agentWipe"))
    public void wipe() throws PolicyException {
        // Reading the map once means the rollback and the cleanup act on the same containers. The
        // rollback task is queued before the cleanup task, which removes the stored mode and list.
        final Map<Container, ApplicationList> settings = readActiveSettings();
        rollbackWithSettings(settings);
        wipeWithSettings(settings);
    }

    /**
     * Suppose the container has no non-empty blacklist. Then settings.get returns null,
     * wrapIntoMap gives an empty map, and both queued tasks loop over nothing.
     */
    public void wipeForContainer(final Container container) {
        final Map<Container, ApplicationList> settings = readActiveSettings();
        rollbackWithSettings(wrapIntoMap(settings.get(container)));
        wipeWithSettings(wrapIntoMap(settings.get(container)));
    }

    private void applyWithSettings(final Map<Container, ApplicationList> settings) {
        executionPipeline.execute(new AdminTask(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                for (Container container : settings.keySet()) {
                    applyBlacklist(settings.get(container));
                }
            }
        }, adminContext));

    }

    private void rollbackWithSettings(final Map<Container, ApplicationList> settings) {
        executionPipeline.execute(new AdminTask(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                for (Container container : settings.keySet()) {
                    rollbackBlacklist(settings.get(container));
                }
            }
        }, adminContext));
    }

    private void wipeWithSettings(final Map<Container, ApplicationList> settings) {
        executionPipeline.execute(new AdminTask(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                for (Container container : settings.keySet()) {
                    // Cleanup goes through cleanupSettings. That method removes the stored data
                    // only when no mode is stored or when the stored mode still matches this
                    // list's mode.
                    ApplicationBlacklistProcessor.this.settings.cleanupSettings(settings.get(container));
                }
            }
        }, adminContext));
    }

    /**
     * Applies the selected blacklisted apps for a container.
     *
     * @param applicationList to blacklist
     */
    final void applyBlacklist(final ApplicationList applicationList) {
        try {
            // getPolicy fails when the container cannot supply an ApplicationBlackListManager.
            // Only the two caught exception types are logged, so one failing container does not
            // stop the loop over the rest.
            containerManager.getPolicy(applicationList.getContainer(), ApplicationBlackListManager.class).applyBlacklist(applicationList);
            logger.infoFormat("[ApplicationControlProcessor][applyBlacklist] - blacklist applied: %s", applicationList);
        } catch (net.quaritor.mobicontrol.container.PolicyException containerException) {
            logger.error("Failed to apply blacklist: " + applicationList, containerException);
        } catch (ApplicationBlacklistManagerException managerException) {
            logger.error("Failed to apply blacklist: " + applicationList, managerException);
        }
    }

    /**
     * Removes blacklist for a container.
     *
     * @param applicationList blacklist to wipe
     */
    final void rollbackBlacklist(final ApplicationList applicationList) {
        try {
            // This mirrors applyBlacklist but calls removeBlacklist, and it handles errors the
            // same way.
            containerManager.getPolicy(applicationList.getContainer(), ApplicationBlackListManager.class).removeBlacklist(applicationList);
            logger.infoFormat("[ApplicationControlProcessor][rollbackBlacklist] - blacklist wiped: %s", applicationList);
        } catch (net.quaritor.mobicontrol.container.PolicyException containerException) {
            logger.error("Failed to wipe blacklist: " + applicationList, containerException);
        } catch (ApplicationBlacklistManagerException managerException) {
            logger.error("Failed to wipe blacklist: " + applicationList, managerException);
        }
    }

    /**
     * Reads settings.
     *
     * @return only settings in blacklist mode
     */
    final Map<Container, ApplicationList> readActiveSettings() {
        final List<Container> containers = containerManager.getContainers();
        final Map<Container, ApplicationList> blackListOnly = new HashMap<>();
        for (Container container : containers) {
            final ApplicationList settings = ApplicationBlacklistProcessor.this.settings.getContainerSettings(container);
            // Example: one container holds a Blacklist list of two apps, a second uses another
            // mode, and a third is in Blacklist mode with no apps. The map returned then holds
            // only the first container.
            if (!settings.isEmpty() && settings.isSameMode(ProgramControlMode.Blacklist)) {
                blackListOnly.put(container, settings);
            }
        }
        return blackListOnly;
    }

    @NotNull
    private Map<Container, ApplicationList> wrapIntoMap(@Nullable final ApplicationList applicationList) {
        // The double-brace form builds an anonymous HashMap subclass. A null list yields an empty
        // map, so callers can loop over it without a null check.
        return new HashMap<Container, ApplicationList>() {{
            if(applicationList != null) {
                put(applicationList.getContainer(), applicationList);
            }
        }};
    }
}

/*
 * Browser Policy that acts on every container returned by PolicyManager. For each container it
 * picks a TargetType, Device for the default container and Container for any other, then looks up
 * the handler bound for that type. It queues the handler call as a task on the Pipeline instead of
 * running it inline. apply loads settings for each container first, while wipe and rollback only
 * call the handlers' wipe.
 */
package net.quaritor.mobicontrol.browser;

import com.google.inject.Inject;

import java.util.Collection;
import java.util.Map;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.PolicyManager;
import net.quaritor.mobicontrol.container.TargetType;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processing.Policy;
import net.quaritor.mobicontrol.processing.PolicyException;

import org.jetbrains.annotations.NotNull;

public class CombinedBrowserPolicyProcessor implements Policy {

    /**
     * Filled from the map binder in BrowserBindingModule; the modules shown bind only the Device
     * key.
     */
    final Map<TargetType, BrowserPolicyHandler> handlers;

    private final BrowserSettingsProvider settingsProvider;
    private final PolicyManager policySource;
    private final Pipeline executor;
    private final Logger logger;

    @Inject
    public CombinedBrowserPolicyProcessor(@NotNull Map<TargetType, BrowserPolicyHandler> handlers,
                                          @NotNull BrowserSettingsProvider settingsProvider,
                                          @NotNull PolicyManager policySource,
                                          @NotNull Pipeline executor,
                                          @NotNull Logger logger) {
        this.handlers = handlers;
        this.settingsProvider = settingsProvider;
        this.policySource = policySource;
        this.executor = executor;
        this.logger = logger;
    }

    @Override
    public void apply() throws PolicyException {
        // If there are no containers, nothing is queued and the method returns without error.
        Collection<Container> containers = policySource.getContainers();

        for (Container container : containers) {
            // Settings are read now, before the task is queued, with the container id as the
            // section, so the task applies this snapshot.
            BrowserSettings settings = settingsProvider.loadSettings(container.getContainerId());
            // The default container goes to the device-wide handler; every other container goes to
            // the container handler.
            TargetType type = container.isDefault() ? TargetType.Device : TargetType.Container;
            applyInPipeline(type, container, settings);
        }
    }

    @Override
    public void wipe() throws PolicyException {
        Collection<Container> containers = policySource.getContainers();

        for (Container container : containers) {
            TargetType type = container.isDefault() ? TargetType.Device : TargetType.Container;
            wipeInPipeline(type, container);
        }
    }

    @Override
    public void rollback() throws PolicyException {
        // Rollback does not restore earlier settings; it resets each container through its
        // handler's wipe.
        wipe();
    }

    private void applyInPipeline(final TargetType targetType, final Container container, final BrowserSettings settings) {
        logger.debugFormat("[CombinedBrowserPolicyProcessor][applyInPipeline] Applying settings %s for container %s in scope %s", settings, container, targetType);
        // The task only invokes the handler; when it runs and how its PolicyException is reported
        // are decided by the Pipeline.
        executor.execute(new SimpleTask<Object, PolicyException>() {
            @Override
            protected void executeInternal() throws PolicyException {
                // The handler lookup happens when the task runs, so a target type with no bound
                // handler fails inside the task, not in apply.
                handlers.get(targetType).apply(container, settings);
            }
        });
    }

    private void wipeInPipeline(final TargetType targetType, final Container container) {
        logger.debugFormat("[CombinedBrowserPolicyProcessor][wipeInPipeline] Wiping for container %s in scope %s", container, targetType);
        executor.execute(new SimpleTask<Object, PolicyException>() {
            @Override
            protected void executeInternal() throws PolicyException {
                handlers.get(targetType).wipe(container);
            }
        });
    }
}

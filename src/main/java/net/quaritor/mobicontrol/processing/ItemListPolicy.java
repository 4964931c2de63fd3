/*
 * Applies and wipes a per-container policy across the containers the PolicyManager reports. It
 * calls applyItem or wipeItem with each container's id and skips the default container.
 */
package net.quaritor.mobicontrol.processing;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.PolicyManager;

import org.jetbrains.annotations.NotNull;

/**
 * Base policy class relied on source
 */
public abstract class ItemListPolicy implements NamedItemPolicy {

    @NotNull
    private final PolicyManager source;

    protected ItemListPolicy(@NotNull PolicyManager policyManager) {
        this.source = policyManager;
    }

    @Override
    public void apply() throws PolicyException {
        // Containers are fetched again on each call, and an empty list means nothing is applied.
        for(Container container : source.getContainers()) {
            if(!container.isDefault())
                applyItem(container.getContainerId());
        }
    }

    @Override
    public void wipe() throws PolicyException {
        for(Container container : source.getContainers()) {
            if(!container.isDefault())
                wipeItem(container.getContainerId());
        }
    }

    @Override
    public void rollback() throws PolicyException {
        // Rollback restores nothing: it wipes every non-default container.
        wipe();
    }

    @NotNull
    public PolicyManager getSource() {
        return source;
    }

}

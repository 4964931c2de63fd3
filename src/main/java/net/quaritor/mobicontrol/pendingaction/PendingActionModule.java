package net.quaritor.mobicontrol.pendingaction;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.annotations.Id;

/**
 * Creates the pending action processor at start-up, so it subscribes to the bus (start-up
 * reminder and nagging alarm, added actions, feature rollback, wipe).
 */
@Id("pending-action")
public class PendingActionModule extends AbstractModule {

    @Override
    protected void configure() {
        // Eager, so the processor is built with the injector and subscribes to the bus at
        // start-up, not on first injection.
        bind(PendingActionProcessor.class).asEagerSingleton();
    }
}

package net.quaritor.mobicontrol;

import com.google.inject.Singleton;

import net.quaritor.comm.inject.CommBindingModule;
import net.quaritor.a.handlers.NoOpHandler;
import net.quaritor.mobicontrol.annotations.Id;

@Id(value = "comm")
public class CommunicationModule extends CommBindingModule {
    @Override
    protected void bindMessageHandlers() {
        super.bindMessageHandlers();
        // Message type 23 is bound to a no-op handler, so those messages are accepted and dropped
        // rather than left without a handler.
        getMessageHandlers().addBinding(23).to(NoOpHandler.class).in(Singleton.class);
    }

    @Override
    @SuppressWarnings("PMD.EmptyMethodInAbstractClassShouldBeAbstract")
    protected void bindMessageProviders() {
        super.bindMessageProviders();
    }
}

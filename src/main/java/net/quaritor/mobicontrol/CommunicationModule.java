/*
 * Guice module that keeps the base communication module's message handler and provider bindings
 * and adds one handler.
 */
package net.quaritor.mobicontrol;

import com.google.inject.Singleton;

import net.quaritor.comm.inject.CommBindingModule;
import net.quaritor.a.handlers.DeviceReadyConfigHandler;
import net.quaritor.mobicontrol.annotations.Id;

@Id(value = "comm")
public class CommunicationModule extends CommBindingModule {
    @Override
    protected void bindMessageHandlers() {
        super.bindMessageHandlers();
        // Registers DeviceReadyConfigHandler under message key 23 as a singleton, after the base
        // handlers so those stay bound too.
        getMessageHandlers().addBinding(23).to(DeviceReadyConfigHandler.class).in(Singleton.class);
    }

    @Override
    @SuppressWarnings("PMD.EmptyMethodInAbstractClassShouldBeAbstract")
    protected void bindMessageProviders() {
        super.bindMessageProviders();
    }
}

/*
 * Guice module that creates one MessageBus on a single-thread executor and binds that same
 * instance. It installs both registrars for all types, so objects that Guice creates are wired to
 * the bus after injection.
 */
package net.quaritor.mobicontrol.messagebus;

import com.google.inject.AbstractModule;
import com.google.inject.matcher.Matchers;

import java.util.concurrent.Executors;

import net.quaritor.mobicontrol.annotations.Id;

@Id(value = "messagebus")
public class MessageBusModule extends AbstractModule {
    @Override
    protected void configure() {
        final MessageBus messageBus = new MessageBus(Executors.newSingleThreadExecutor());

        bindListener(Matchers.any(), new net.quaritor.mobicontrol.messagebus.ListenerRegistrar(messageBus));
        bindListener(Matchers.any(), new SubscriberRegistrar(messageBus));

        bind(MessageBus.class).toInstance(messageBus);
    }
}

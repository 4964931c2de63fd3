/*
 * Registers the two service-controller listeners as singletons, one through Guice's scope
 * annotation and one through javax.inject's, which Guice treats alike.
 */
package net.quaritor.mobicontrol.servicecontroller;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Id;

@Id("service-controller")
public class ServiceControllerModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(RestartServiceListener.class).in(Singleton.class);
        bind(ControlServiceController.class).in(javax.inject.Singleton.class);
    }
}
